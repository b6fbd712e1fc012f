package com.zaldarix.kumapara;

import com.nifty.cloud.mb.core.p;
import com.nifty.cloud.mb.core.v;

import java.util.List;

class DeviceTokenSaveCallback implements com.nifty.cloud.mb.core.d<v> {
    final DeviceTokenCallback callback;

    DeviceTokenSaveCallback(DeviceTokenCallback callback) {
        this.callback = callback;
    }

    /**
     * A failed lookup, or one that finds no stored installation, ends the call with nothing done;
     * a failing second p() is ignored.
     */
    public void a(List<v> list, p error) {
        if (error != null || list == null || list.isEmpty()) {
            return;
        }
        this.callback.installation.a(list.get(0).a());
        try {
            this.callback.installation.p();
        } catch (p e) {
        }
    }
}
