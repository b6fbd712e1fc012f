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
     * Reads list.get(0) whatever error holds, so an empty list throws here; a failing second p()
     * is ignored.
     */
    public void a(List<v> list, p error) {
        this.callback.installation.a(list.get(0).a());
        try {
            this.callback.installation.p();
        } catch (p e) {
        }
    }
}
