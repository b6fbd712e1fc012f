/* Stand-in for the ad and reward SDK's onCommit listener (its obfuscated name kept). */
package jp.noahapps.sdk;

public interface w {
    void onCommit(int result, String actionId);
}
