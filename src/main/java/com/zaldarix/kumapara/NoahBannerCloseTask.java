/*
 * Runnable that only calls closeBanner on jp.noahapps.sdk.g.
 */
package com.zaldarix.kumapara;

final class NoahBannerCloseTask implements Runnable {
    NoahBannerCloseTask() {
    }

    public void run() {
        jp.noahapps.sdk.g.closeBanner();
    }
}
