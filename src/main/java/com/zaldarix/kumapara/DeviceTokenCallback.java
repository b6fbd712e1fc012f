/*
 * Callback taking an error of type p: when it is null, it calls p() on the stored installation. If
 * that throws p whose a() is E409001, a query from v.o() is filtered on deviceToken and handed a
 * DeviceTokenSaveCallback; any other failure, or a non-null error, is dropped.
 */
package com.zaldarix.kumapara;

import com.nifty.cloud.mb.core.aj;
import com.nifty.cloud.mb.core.p;
import com.nifty.cloud.mb.core.v;

class DeviceTokenCallback implements com.nifty.cloud.mb.core.b {
    final Kumapara kumapara;
    final v installation;

    DeviceTokenCallback(Kumapara kumapara, v installation) {
        this.kumapara = kumapara;
        this.installation = installation;
    }

    public void a(p error) {
        if (error == null) {
            try {
                this.installation.p();
            } catch (p saveError) {
                // E409001: look up the stored installation with the same device token and save over it
                if ("E409001".equals(saveError.a())) {
                    aj<v> query = v.o();
                    query.a("deviceToken", this.installation.k());
                    query.a(new DeviceTokenSaveCallback(this));
                }
            } catch (Exception e) {
            }
        }
    }
}
