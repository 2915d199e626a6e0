/*
 * Stands in for the ad SDK's fullscreen, rewarded and app-open placements (the ad SDK is not
 * rebuilt here). Showing a loaded ad covers the resumed activity's content with a plain view that
 * names the network, until a tap closes it. Each placement shows at most FREQUENCY_CAP ads in a
 * run of the app, the stand-in's rule in place of the ad server's.
 */
package com.taltator.addapptr;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class FullscreenPlacement extends Placement {
    static final int FREQUENCY_CAP = 3;
    int shows;

    FullscreenPlacement(String name) {
        super(name, null);
    }

    @Override
    void loaded() {
        tell(l -> l.onHaveAd(this));
    }

    public boolean isFrequencyCapReached() {
        return shows >= FREQUENCY_CAP;
    }

    public AdInfo getAdInfo() {
        return hasAd() ? new AdInfo() : null;
    }

    public boolean show() {
        count(s -> s.countedAdSpace(this));
        Activity activity = AATKit.resumedActivity;
        if (!hasAd() || isFrequencyCapReached() || activity == null) {
            return false;
        }
        shows++;
        AdNetwork shown = network;
        network = null;
        FrameLayout content = activity.findViewById(android.R.id.content);
        TextView adView = new TextView(activity);
        adView.setText("ad from " + shown + " (tap to close)");
        adView.setBackgroundColor(Color.CYAN);
        adView.setOnClickListener(view -> {
            content.removeView(adView);
            closed();
        });
        content.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tell(l -> l.onPauseForAd(this));
        impression(shown);
        return true;
    }

    void closed() {
        tell(l -> l.onResumeAfterAd(this));
    }
}

class RewardedVideoPlacement extends FullscreenPlacement {
    RewardedVideoPlacement(String name) {
        super(name);
    }

    /** Watching to the end earns the reward. */
    @Override
    void closed() {
        tell(l -> l.onUserEarnedIncentive(this));
        super.closed();
    }
}

class AppOpenAdPlacement extends FullscreenPlacement {
    AppOpenAdPlacement(String name) {
        super(name);
    }
}
