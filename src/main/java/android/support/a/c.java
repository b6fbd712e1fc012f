package android.support.a;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.BundleCompat;

import java.util.ArrayList;

public final class c {
    private final Intent a;
    private ArrayList<Bundle> b;
    private Bundle c;

    public c() {
        this(null);
    }

    public c(d session) {
        this.a = new Intent("android.intent.action.VIEW");
        this.b = null;
        this.c = null;
        if (session != null) {
            this.a.setPackage(session.b().getPackageName());
        }
        Bundle bundle = new Bundle();
        BundleCompat.putBinder(bundle, "android.support.customtabs.extra.SESSION", session != null ? session.a() : null);
        this.a.putExtras(bundle);
    }

    public a_2 a() {
        if (this.b != null) {
            this.a.putParcelableArrayListExtra("android.support.customtabs.extra.MENU_ITEMS", this.b);
        }
        return new a_2(this.a, this.c);
    }
}
