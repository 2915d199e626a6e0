/*
 * Stands in for the ad SDK's placements (the ad SDK is not rebuilt here). A placement loads an ad
 * on the main thread from the first network that is enabled and that consent lets serve, tells
 * its listeners, and keeps what is set on it: targeting, content URLs and auto-reload with its
 * interval. Banners show their ad in their view; fullscreen placements wait to be shown.
 */
package com.taltator.addapptr;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public abstract class Placement {
    /** What a placement tells the plug-in; the multi-size banner hands its layout with its ad. */
    public interface Listener {
        void onHaveAd(Placement placement);

        void onHaveAdWithBannerView(Placement placement, BannerPlacementLayout layout);

        void onNoAd(Placement placement);

        void onPauseForAd(Placement placement);

        void onResumeAfterAd(Placement placement);

        void onUserEarnedIncentive(Placement placement);
    }

    final String name;
    /** Width x height in dp for banners, null for fullscreen placements. */
    final String bannerSize;
    final Handler handler = new Handler(Looper.getMainLooper());
    Listener listener;
    AATKit.StatisticsListener statisticsListener;
    ImpressionListener impressionListener;
    Map<String, List<String>> targetingInfo;
    String contentTargetingUrl;
    List<String> contentTargetingUrls;
    boolean autoReload;
    int autoReloadInterval = 30;
    boolean loading;
    /** Network of the loaded ad, null while there is none. */
    AdNetwork network;

    private final Runnable autoReloader = new Runnable() {
        @Override
        public void run() {
            reload();
            handler.postDelayed(this, autoReloadInterval * 1000L);
        }
    };

    Placement(String name, String bannerSize) {
        this.name = name;
        this.bannerSize = bannerSize;
    }

    /** What the placement does with an ad that has loaded. */
    abstract void loaded();

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setStatisticsListener(AATKit.StatisticsListener statisticsListener) {
        this.statisticsListener = statisticsListener;
    }

    public void setImpressionListener(ImpressionListener impressionListener) {
        this.impressionListener = impressionListener;
    }

    public void setTargetingInfo(Map<String, List<String>> targetingInfo) {
        this.targetingInfo = targetingInfo;
    }

    public void setContentTargetingUrl(String contentTargetingUrl) {
        this.contentTargetingUrl = contentTargetingUrl;
    }

    public void setMultiContentTargetingUrls(List<String> contentTargetingUrls) {
        this.contentTargetingUrls = contentTargetingUrls;
    }

    public void startAutoReload() {
        stopAutoReload();
        autoReload = true;
        handler.post(autoReloader);
    }

    public void stopAutoReload() {
        autoReload = false;
        handler.removeCallbacks(autoReloader);
    }

    public boolean hasAd() {
        return network != null;
    }

    public boolean reload() {
        return reload(false);
    }

    /** Starts loading an ad; only a forced reload starts while another is loading. */
    public boolean reload(boolean force) {
        if (loading && !force) {
            return false;
        }
        loading = true;
        count(s -> s.countedMediationCycle(this));
        handler.post(() -> {
            loading = false;
            AdNetwork served = AATKit.servingNetwork();
            if (served == null) {
                tell(l -> l.onNoAd(this));
                return;
            }
            count(s -> s.countedRequest(this, served));
            count(s -> s.countedResponse(this, served));
            network = served;
            loaded();
        });
        return true;
    }

    /** Counts an impression of the ad from the given network. */
    void impression(AdNetwork shown) {
        count(s -> s.countedImpression(this, shown));
        AATKit.report("impression " + name + " " + shown);
        if (impressionListener != null) {
            impressionListener.didCountImpression(this, new AATKitImpression(bannerSize, shown));
        }
    }

    void count(Consumer<AATKit.StatisticsListener> counted) {
        if (statisticsListener != null) {
            counted.accept(statisticsListener);
        }
    }

    void tell(Consumer<Listener> event) {
        if (listener != null) {
            event.accept(listener);
        }
    }
}

interface ImpressionListener {
    void didCountImpression(Placement placement, AATKitImpression impression);
}

/** What the SDK knows of an ad. The stand-in's ads carry no price. */
class AdInfo {
    PriceInfo getPriceInfo() {
        return null;
    }
}

interface PriceInfo {
    double getPrice();

    Enum<?> getCurrency();

    Enum<?> getPrecisionType();
}

class AATKitImpression extends AdInfo {
    private final String bannerSize;
    private final AdNetwork adNetwork;

    AATKitImpression(String bannerSize, AdNetwork adNetwork) {
        this.bannerSize = bannerSize;
        this.adNetwork = adNetwork;
    }

    String getBannerSize() {
        return bannerSize;
    }

    AdNetwork getAdNetwork() {
        return adNetwork;
    }

    String getAdNetworkName() {
        return adNetwork.name();
    }

    /** The network's key comes from the ad server's rules, which the stand-in has not. */
    String getNetworkKey() {
        return "";
    }
}
