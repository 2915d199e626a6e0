/*
 * Stands in for the ad SDK's entry point (the ad SDK is not rebuilt here). It keeps the
 * configuration it was started with and what is set on it, makes the placements, and answers from
 * that state: which network serves (the first enabled one that consent lets serve), whether
 * consent is given, banner sizes for the screen. The ad rules come only from the initial rules in
 * the configuration; counted impressions are reported when the activity pauses.
 */
package com.taltator.addapptr;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.taltator.addapptr.internal.PluginVersioningTool;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AATKit {
    public interface Delegate {
        void aatkitObtainedAdRules(boolean success);

        void aatkitUnknownBundleId();
    }

    public interface StatisticsListener {
        void countedNimpression(Placement placement, AdNetwork adNetwork);

        void countedMediationCycle(Placement placement);

        void countedAdSpace(Placement placement);

        void countedRequest(Placement placement, AdNetwork adNetwork);

        void countedResponse(Placement placement, AdNetwork adNetwork);

        void countedImpression(Placement placement, AdNetwork adNetwork);

        void countedVimpression(Placement placement, AdNetwork adNetwork);

        void countedDirectDealImpression(Placement placement, AdNetwork adNetwork);

        void countedClick(Placement placement, AdNetwork adNetwork);
    }

    /** Null until init. */
    static AATKitConfiguration config;
    static Activity resumedActivity;
    static boolean childDirected;
    static boolean videoAdsMuted;
    static boolean debugScreenEnabled;
    static AATKitDebugScreenConfiguration debugScreenConfiguration;
    static Map<String, List<String>> targetingInfo;
    static String contentTargetingUrl;
    static AATKitUserTargeting userTargeting;
    static final Set<AdNetwork> disabledNetworks = new HashSet<>();
    static final Set<AdNetwork> keywordTargetingNetworks = new HashSet<>();
    static final Map<String, Placement> placements = new LinkedHashMap<>();
    static final StringBuilder reports = new StringBuilder();

    public static void init(AATKitConfiguration configuration) {
        config = configuration;
        consentChanged();
        if (!config.shouldSkipRules && config.delegate != null) {
            // Rules are never downloaded here: the delegate hears of success only when initial
            // rules were set in the configuration, and of failure otherwise, where the real SDK
            // reports the outcome of fetching rules from its server.
            post(() -> config.delegate.aatkitObtainedAdRules(config.initialRules != null));
        }
    }

    public static boolean isInitialized() {
        return config != null;
    }

    public static void reconfigure(AATKitRuntimeConfiguration runtimeConfiguration) {
        if (runtimeConfiguration.useGeoLocation != null) {
            config.useGeoLocation = runtimeConfiguration.useGeoLocation;
        }
        if (runtimeConfiguration.consentRequired != null) {
            config.consentRequired = runtimeConfiguration.consentRequired;
        }
        if (runtimeConfiguration.consent != null) {
            config.consent = runtimeConfiguration.consent;
            consentChanged();
        }
    }

    /** A managed consent loads its CMP as soon as the SDK has it. */
    private static void consentChanged() {
        if (config.consent instanceof ManagedConsent) {
            post(((ManagedConsent) config.consent)::load);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void onActivityResume(Activity activity) {
        resumedActivity = activity;
    }

    public static void onActivityPause(Activity activity) {
        resumedActivity = null;
        if (reports.length() > 0 && config.reportsDelegate != null) {
            config.reportsDelegate.onReportsSent(reports.toString());
            reports.setLength(0);
        }
    }

    static void report(String line) {
        reports.append(line).append('\n');
    }

    /** The network that serves the next ad, or null when none may. */
    static AdNetwork servingNetwork() {
        Consent consent = Boolean.FALSE.equals(config.consentRequired) ? null : config.consent;
        for (AdNetwork network : AdNetwork.values()) {
            if (!disabledNetworks.contains(network) && (consent == null || consent.allows(network))) {
                return network;
            }
        }
        return null;
    }

    public static boolean isConsentOptIn() {
        return config.consent != null && config.consent.consentFor(null) == NonIABConsent.OBTAINED;
    }

    public static boolean isNetworkEnabled(AdNetwork network) {
        return !disabledNetworks.contains(network);
    }

    public static void setNetworkEnabled(AdNetwork network, boolean enabled) {
        if (enabled) {
            disabledNetworks.remove(network);
        } else {
            disabledNetworks.add(network);
        }
    }

    /**
     * This gives a fixed text, where the real SDK returns its own version string.
     */
    public static String getVersion() {
        return "stand-in 1.0";
    }

    /** The plug-in, the test mode and each placement with the network of its ad. */
    public static String getDebugInfo() {
        if (config == null) {
            return "not initialized";
        }
        StringBuilder info = new StringBuilder(PluginVersioningTool.pluginInformation + "test mode account " + config.testModeAccountId);
        for (Placement placement : placements.values()) {
            info.append('\n').append(placement.name).append(": ").append(placement.hasAd() ? "ad from " + placement.network : "no ad");
        }
        return info.toString();
    }

    public static void setIsChildDirected(boolean isChildDirected) {
        childDirected = isChildDirected;
    }

    public static void muteVideoAds(boolean mute) {
        videoAdsMuted = mute;
    }

    public static void enableDebugScreen() {
        debugScreenEnabled = true;
    }

    public static void disableDebugScreen() {
        debugScreenEnabled = false;
    }

    public static void configureDebugScreen(AATKitDebugScreenConfiguration configuration) {
        debugScreenConfiguration = configuration;
    }

    public static void addAdNetworkForKeywordTargeting(AdNetwork network) {
        keywordTargetingNetworks.add(network);
    }

    public static void removeAdNetworkForKeywordTargeting(AdNetwork network) {
        keywordTargetingNetworks.remove(network);
    }

    public static void setTargetingInfo(Map<String, List<String>> info) {
        targetingInfo = info;
    }

    public static void setContentTargetingUrl(String url) {
        contentTargetingUrl = url;
    }

    public static void setUserTargeting(AATKitUserTargeting targeting) {
        userTargeting = targeting;
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static BannerPlacementSize maximumBannerSizePortrait(Activity activity) {
        Configuration screen = activity.getResources().getConfiguration();
        return maximumBannerSize(Math.min(screen.screenWidthDp, screen.screenHeightDp));
    }

    public static BannerPlacementSize maximumBannerSizeLandscape(Activity activity) {
        Configuration screen = activity.getResources().getConfiguration();
        return maximumBannerSize(Math.max(screen.screenWidthDp, screen.screenHeightDp));
    }

    static BannerPlacementSize maximumBannerSize(int widthDp) {
        return widthDp >= 768 ? BannerPlacementSize.Banner768x90 : BannerPlacementSize.Banner320x53;
    }

    public static StickyBannerPlacement createStickyBannerPlacement(String name, BannerPlacementSize size) {
        return add(new StickyBannerPlacement(name, size));
    }

    public static MultiSizeBannerPlacement createMultiSizeBannerPlacement(String name) {
        return add(new MultiSizeBannerPlacement(name));
    }

    public static FullscreenPlacement createFullscreenPlacement(String name) {
        return add(new FullscreenPlacement(name));
    }

    public static RewardedVideoPlacement createRewardedVideoPlacement(String name) {
        return add(new RewardedVideoPlacement(name));
    }

    public static AppOpenAdPlacement createAppOpenAdPlacement(String name) {
        return add(new AppOpenAdPlacement(name));
    }

    private static <T extends Placement> T add(T placement) {
        placements.put(placement.name, placement);
        return placement;
    }
}
