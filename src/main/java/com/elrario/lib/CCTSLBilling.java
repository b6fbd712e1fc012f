/*
 * Implements ServiceConnection with both callbacks left empty, so a service bound through it
 * triggers nothing on connect or disconnect.
 */
package com.elrario.lib;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class CCTSLBilling implements ServiceConnection {
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
    }

    public void onServiceDisconnected(ComponentName componentName) {
    }
}
