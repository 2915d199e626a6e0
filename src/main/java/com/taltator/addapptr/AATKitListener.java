/*
 * The plug-in's placement listener. AATKitActivity gives each placement it creates one, bound to
 * the placement's name. Every placement event goes to Unity's game object as an event named after
 * the callback, with the placement name as its parameter. A multi-size banner's layout is recorded
 * in loadedMultiSizeBanners when its ad arrives, with the params of an earlier alignment or
 * position call applied, so that AATKitActivity can then add, align and place it.
 */
package com.taltator.addapptr;

import android.widget.FrameLayout;

public class AATKitListener implements Placement.Listener {
    private final String placementName;
    private final AATKitActivity aatkitActivity;

    public AATKitListener(String placementName, AATKitActivity aatkitActivity) {
        this.placementName = placementName;
        this.aatkitActivity = aatkitActivity;
    }

    @Override
    public void onHaveAd(Placement placement) {
        aatkitEvent("onHaveAd");
    }

    @Override
    public void onHaveAdWithBannerView(Placement placement, BannerPlacementLayout layout) {
        aatkitActivity.loadedMultiSizeBanners.put(placementName, layout);
        FrameLayout.LayoutParams layoutParams = aatkitActivity.multiSizeLayoutParams.get(placementName);
        if (layoutParams != null) {
            layout.setLayoutParams(layoutParams);
        }
        aatkitEvent("onHaveAdWithBannerView");
    }

    @Override
    public void onNoAd(Placement placement) {
        aatkitEvent("onNoAd");
    }

    @Override
    public void onPauseForAd(Placement placement) {
        aatkitEvent("onPauseForAd");
    }

    @Override
    public void onResumeAfterAd(Placement placement) {
        aatkitEvent("onResumeAfterAd");
    }

    @Override
    public void onUserEarnedIncentive(Placement placement) {
        aatkitEvent("onUserEarnedIncentive");
    }

    private void aatkitEvent(String method) {
        aatkitActivity.log(method + " placementName: " + placementName);
        aatkitActivity.aatkitEvent(method, placementName);
    }
}
