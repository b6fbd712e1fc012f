/* Stand-in for the ad and reward SDK's on15minutes listener (its obfuscated name kept). */
package jp.noahapps.sdk;

public interface ab {
    void on15minutes();
}
