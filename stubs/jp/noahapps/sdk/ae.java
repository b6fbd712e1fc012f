/* Stand-in for the ad and reward SDK's onDelete listener (its obfuscated name kept). */
package jp.noahapps.sdk;

public interface ae {
    void onDelete(int result);
}
