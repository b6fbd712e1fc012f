/* Stand-in for the ad and reward SDK's onReview listener (its obfuscated name kept). */
package jp.noahapps.sdk;

public interface af {
    void onReview(int result);
}
