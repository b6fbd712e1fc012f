package android.support.a;

import android.content.Intent;
import android.os.Bundle;

/**
 * The custom tabs intent that c builds, with the start animation bundle that goes with it.
 */
public final class a_2 {
    public final Intent a;
    public final Bundle b;

    a_2(Intent intent, Bundle startAnimationBundle) {
        this.a = intent;
        this.b = startAnimationBundle;
    }
}
