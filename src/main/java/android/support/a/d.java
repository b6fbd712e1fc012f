package android.support.a;

import android.content.ComponentName;
import android.os.IBinder;

/**
 * A custom tabs session: the callback binder that c puts into the intent and the component of the
 * browser that the session is bound to.
 */
public final class d {
    private final IBinder a;
    private final ComponentName b;

    public d(IBinder callback, ComponentName component) {
        this.a = callback;
        this.b = component;
    }

    IBinder a() {
        return this.a;
    }

    ComponentName b() {
        return this.b;
    }
}
