/* Stand-in for the ad and reward SDK's onBannerView listener (its obfuscated name kept). */
package jp.noahapps.sdk;

import android.view.View;

public interface aa {
    void onBannerView(int result, View view);
}
