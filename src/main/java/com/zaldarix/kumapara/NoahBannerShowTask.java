/*
 * Calls closeBanner first, sets a flag through CCTSLProjectApplication, applies banner settings,
 * then adds the view from getBanner to Kumapara.bannerLayout, skipping the add when either the
 * layout or the view is null.
 */
package com.zaldarix.kumapara;

import android.view.View;

import com.elrario.lib.CCTSLProjectApplication;

final class NoahBannerShowTask implements Runnable {
    NoahBannerShowTask() {
    }

    public void run() {
        jp.noahapps.sdk.g.closeBanner();
        CCTSLProjectApplication.setNoahBannerOpenFlag();
        jp.noahapps.sdk.g.setBannerEffect(401);
        jp.noahapps.sdk.g.setOfferWebViewOrientation(6);
        View banner = jp.noahapps.sdk.g.getBanner(100);
        if (Kumapara.bannerLayout != null && banner != null) {
            Kumapara.bannerLayout.addView(banner);
        }
    }
}
