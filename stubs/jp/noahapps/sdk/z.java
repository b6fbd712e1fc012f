/* Stand-in for the ad and reward SDK's onRewardView listener (its obfuscated name kept). */
package jp.noahapps.sdk;

import android.view.View;

public interface z {
    void onRewardView(int result, View view);
}
