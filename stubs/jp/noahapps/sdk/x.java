/* Stand-in for the ad and reward SDK's onBanner listener (its obfuscated name kept). */
package jp.noahapps.sdk;

public interface x {
    void onBanner(int result);
}
