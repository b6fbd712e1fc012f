/* Stand-in for the ad and reward SDK's onConnect listener (its obfuscated name kept). */
package jp.noahapps.sdk;

public interface u {
    void onConnect(int result);
}
