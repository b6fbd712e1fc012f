/*
 * Logs the static Kumapara.guid and passes it to jp.noahapps.sdk.g.setGUID, reading the value at
 * run time rather than at construction.
 */
package com.zaldarix.kumapara;

import android.util.Log;

import com.elrario.lib.CCTSLProjectApplication;

final class GuidSetTask implements Runnable {
    GuidSetTask() {
    }

    public void run() {
        CCTSLProjectApplication.Log(Log.INFO, "noahpass", "setGUID:" + Kumapara.guid);
        jp.noahapps.sdk.g.setGUID(Kumapara.guid);
    }
}
