/*
 * Stands in for the ad SDK's banners (the ad SDK is not rebuilt here). A banner's view is a plain
 * box of the banner's size, grey while empty and yellow with the name of the network whose ad it
 * shows; a tap on a shown ad counts a click.
 */
package com.taltator.addapptr;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class BannerPlacement extends Placement {
    final BannerPlacementLayout layout;
    int creativeHistorySize;
    CollapsibleBannerOptions collapsibleBannerOptions;

    BannerPlacement(String name, BannerPlacementSize size) {
        super(name, size.width + "x" + size.height);
        layout = new BannerPlacementLayout(AATKit.config.application, size);
        layout.setOnClickListener(view -> {
            if (hasAd()) {
                count(s -> s.countedClick(this, network));
            }
        });
    }

    /** Shows the ad in the view and counts its impression. */
    @Override
    void loaded() {
        layout.content.setText("ad from " + network);
        layout.setBackgroundColor(Color.YELLOW);
        impression(network);
    }

    public void startAutoReload(int seconds) {
        autoReloadInterval = seconds;
        startAutoReload();
    }

    public void setAutoreloadInterval(int seconds) {
        autoReloadInterval = seconds;
    }

    public void enableCreativeHistory(int maxCreativesCount) {
        creativeHistorySize = maxCreativesCount;
    }

    public void setCollapsibleBannerOptions(CollapsibleBannerOptions collapsibleBannerOptions) {
        this.collapsibleBannerOptions = collapsibleBannerOptions;
    }
}

class StickyBannerPlacement extends BannerPlacement {
    StickyBannerPlacement(String name, BannerPlacementSize size) {
        super(name, size);
    }

    View getPlacementView() {
        return layout;
    }

    /** May be called from any thread; the view changes on the main thread. */
    void setContentGravity(int gravity) {
        handler.post(() -> {
            ((FrameLayout.LayoutParams) layout.content.getLayoutParams()).gravity = gravity;
            layout.content.requestLayout();
        });
    }

    @Override
    void loaded() {
        super.loaded();
        tell(l -> l.onHaveAd(this));
    }
}

/** Its ads take the widest banner size that fits the screen. */
class MultiSizeBannerPlacement extends BannerPlacement {
    MultiSizeBannerPlacement(String name) {
        super(name, AATKit.maximumBannerSize(AATKit.config.application.getResources().getConfiguration().screenWidthDp));
    }

    @Override
    void loaded() {
        super.loaded();
        tell(l -> l.onHaveAdWithBannerView(this, layout));
    }
}

/** The view of a banner: it wraps its content at the banner's size, at the bottom by default. */
class BannerPlacementLayout extends FrameLayout {
    final TextView content;

    BannerPlacementLayout(Context context, BannerPlacementSize size) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth(Math.round(size.width * density));
        setMinimumHeight(Math.round(size.height * density));
        setBackgroundColor(Color.LTGRAY);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        content = new TextView(context);
        content.setText("no ad");
        addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}

enum BannerPlacementSize {
    Banner320x53(320, 53), Banner320x50(320, 50), Banner768x90(768, 90), Banner300x250(300, 250);

    final int width;
    final int height;

    BannerPlacementSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

class CollapsibleBannerOptions {
    enum CollapsiblePosition { TOP, BOTTOM }

    final CollapsiblePosition position;
    final int minDelayInSeconds;

    CollapsibleBannerOptions(CollapsiblePosition position, int minDelayInSeconds) {
        this.position = position;
        this.minDelayInSeconds = minDelayInSeconds;
    }
}
