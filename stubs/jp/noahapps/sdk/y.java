/* Stand-in for the ad and reward SDK's onGUID listener (its obfuscated name kept). */
package jp.noahapps.sdk;

public interface y {
    void onGUID(int result);
}
