/*
 * Stands in for the ad SDK's per-network options (the ad SDK is not rebuilt here): each keeps
 * what is given to it; a value not given is null.
 */
package com.taltator.addapptr;

/**
 * The setters on AATKitAdNetworkOptions only store the given options object in a package-private
 * field, and nothing here checks, copies or combines the values; setDisplayIOBanner fills
 * displayIOOptions.
 */
public class AATKitAdNetworkOptions {
    AdMobOptions adMobOptions;
    AppNexusOptions appNexusOptions;
    DFPOptions dfpOptions;
    FeedAdOptions feedAdOptions;
    SuperAwesomeOptions superAwesomeOptions;
    GraviteRTBOptions graviteRTBOptions;
    DisplayIOOptions displayIOOptions;
    MetaBiddingOptions metaBiddingOptions;

    public void setAdMobOptions(AdMobOptions adMobOptions) {
        this.adMobOptions = adMobOptions;
    }

    public void setAppNexusOptions(AppNexusOptions appNexusOptions) {
        this.appNexusOptions = appNexusOptions;
    }

    public void setDfpOptions(DFPOptions dfpOptions) {
        this.dfpOptions = dfpOptions;
    }

    public void setFeedAdOptions(FeedAdOptions feedAdOptions) {
        this.feedAdOptions = feedAdOptions;
    }

    public void setSuperAwesomeOptions(SuperAwesomeOptions superAwesomeOptions) {
        this.superAwesomeOptions = superAwesomeOptions;
    }

    public void setGraviteRTBOptions(GraviteRTBOptions graviteRTBOptions) {
        this.graviteRTBOptions = graviteRTBOptions;
    }

    public void setDisplayIOBanner(DisplayIOOptions displayIOOptions) {
        this.displayIOOptions = displayIOOptions;
    }

    public void setMetaBiddingOptions(MetaBiddingOptions metaBiddingOptions) {
        this.metaBiddingOptions = metaBiddingOptions;
    }
}

class AdMobOptions {
    final Integer inlineBannerMaxHeight;

    AdMobOptions(Integer inlineBannerMaxHeight) {
        this.inlineBannerMaxHeight = inlineBannerMaxHeight;
    }
}

class DFPOptions extends AdMobOptions {
    DFPOptions(Integer inlineBannerMaxHeight) {
        super(inlineBannerMaxHeight);
    }
}

class AppNexusOptions {
    Integer autoCloseTime;
    boolean supportNativeBanner;
    boolean supportVideoBanner;

    void setAutoCloseTime(Integer autoCloseTime) {
        this.autoCloseTime = autoCloseTime;
    }

    void setSupportNativeBanner(boolean supportNativeBanner) {
        this.supportNativeBanner = supportNativeBanner;
    }

    void setSupportVideoBanner(boolean supportVideoBanner) {
        this.supportVideoBanner = supportVideoBanner;
    }
}

class FeedAdOptions {
    boolean disableSpinner;
    Integer shutterColor;

    void setDisableSpinner(boolean disableSpinner) {
        this.disableSpinner = disableSpinner;
    }

    void setShutterColor(Integer shutterColor) {
        this.shutterColor = shutterColor;
    }
}

class SuperAwesomeOptions {
    enum CloseButtonState { ENABLED, ENABLED_NO_DELAY, DISABLED }

    enum Orientation { ANY, PORTRAIT, LANDSCAPE }

    static class NetworkOptions {
        boolean parentalGateEnabled;
        boolean bumperPageEnabled;
        String bumperPageCustomAppName;

        void setParentalGateEnabled(boolean parentalGateEnabled) {
            this.parentalGateEnabled = parentalGateEnabled;
        }

        void setBumperPageEnabled(boolean bumperPageEnabled) {
            this.bumperPageEnabled = bumperPageEnabled;
        }

        void setBumperPageCustomAppName(String bumperPageCustomAppName) {
            this.bumperPageCustomAppName = bumperPageCustomAppName;
        }
    }

    static class BannerOptions extends NetworkOptions {
    }

    static class InterstitialNetworkOption extends NetworkOptions {
        CloseButtonState closeButtonState;
        Orientation orientation;

        void setCloseButtonState(CloseButtonState closeButtonState) {
            this.closeButtonState = closeButtonState;
        }

        void setOrientation(Orientation orientation) {
            this.orientation = orientation;
        }
    }

    static class InterstitialAdOptions extends InterstitialNetworkOption {
    }

    static class RewardedVideoOptions extends InterstitialNetworkOption {
        boolean closeButtonAtEnd;
        boolean smallClickEnabled;
        boolean closeButtonWarningEnabled;

        void setCloseButtonAtEnd(boolean closeButtonAtEnd) {
            this.closeButtonAtEnd = closeButtonAtEnd;
        }

        void setSmallClickEnabled(boolean smallClickEnabled) {
            this.smallClickEnabled = smallClickEnabled;
        }

        void setCloseButtonWarningEnabled(boolean closeButtonWarningEnabled) {
            this.closeButtonWarningEnabled = closeButtonWarningEnabled;
        }
    }

    final BannerOptions bannerOptions;
    final InterstitialAdOptions interstitialAdOptions;
    final RewardedVideoOptions rewardedVideoOptions;

    SuperAwesomeOptions(BannerOptions bannerOptions, InterstitialAdOptions interstitialAdOptions, RewardedVideoOptions rewardedVideoOptions) {
        this.bannerOptions = bannerOptions;
        this.interstitialAdOptions = interstitialAdOptions;
        this.rewardedVideoOptions = rewardedVideoOptions;
    }
}

class GraviteRTBOptions {
    final Boolean forceCloseButtonForMraid;

    GraviteRTBOptions(Boolean forceCloseButtonForMraid) {
        this.forceCloseButtonForMraid = forceCloseButtonForMraid;
    }
}

class DisplayIOOptions {
    final Integer interscrollerHeight;
    final Integer interscrollerTopOffset;

    DisplayIOOptions(Integer interscrollerHeight, Integer interscrollerTopOffset) {
        this.interscrollerHeight = interscrollerHeight;
        this.interscrollerTopOffset = interscrollerTopOffset;
    }
}

class MetaBiddingOptions {
    final String platformId;

    MetaBiddingOptions(String platformId) {
        this.platformId = platformId;
    }
}
