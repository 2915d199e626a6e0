/*
 * Stands in for the ad SDK's configuration types (the ad SDK is not rebuilt here): each keeps
 * what is set on it for the SDK to use.
 */
package com.taltator.addapptr;

import android.app.Application;
import android.graphics.drawable.Drawable;

import com.taltator.addapptr.internal.AATKitAbstractConfiguration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only platform starts set, to ANDROID; every other setting keeps Java's default of false, 0 or
 * null until its setter stores the given value. The debug-screen flags sit in a map keyed by item
 * name, so a flag never set is absent from it rather than false.
 */
public class AATKitConfiguration extends AATKitAbstractConfiguration {
    public enum Platform { ANDROID, HUAWEI }

    public interface ReportsDelegate {
        void onReportsSent(String report);
    }

    final Application application;
    String alternativeBundleId;
    String initialRules;
    boolean shouldCacheRules;
    boolean shouldReportUsingAlternativeBundleId;
    boolean useDebugShake;
    int testModeAccountId;
    boolean shouldSkipRules;
    Platform platform = Platform.ANDROID;
    boolean useAutomaticPPID;
    AATKitAdNetworkOptions adNetworkOptions;
    ReportsDelegate reportsDelegate;
    AATKit.Delegate delegate;

    public AATKitConfiguration(Application application) {
        this.application = application;
    }

    public void setAlternativeBundleId(String alternativeBundleId) {
        this.alternativeBundleId = alternativeBundleId;
    }

    public void setInitialRules(String initialRules) {
        this.initialRules = initialRules;
    }

    public void setShouldCacheRules(boolean shouldCacheRules) {
        this.shouldCacheRules = shouldCacheRules;
    }

    public void setShouldReportUsingAlternativeBundleId(boolean shouldReportUsingAlternativeBundleId) {
        this.shouldReportUsingAlternativeBundleId = shouldReportUsingAlternativeBundleId;
    }

    public void setUseDebugShake(boolean useDebugShake) {
        this.useDebugShake = useDebugShake;
    }

    public void setTestModeAccountId(int testModeAccountId) {
        this.testModeAccountId = testModeAccountId;
    }

    public void setShouldSkipRules(boolean shouldSkipRules) {
        this.shouldSkipRules = shouldSkipRules;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public void setUseAutomaticPPID(boolean useAutomaticPPID) {
        this.useAutomaticPPID = useAutomaticPPID;
    }

    public void setAdNetworkOptions(AATKitAdNetworkOptions adNetworkOptions) {
        this.adNetworkOptions = adNetworkOptions;
    }

    public void setReportsDelegate(ReportsDelegate reportsDelegate) {
        this.reportsDelegate = reportsDelegate;
    }

    public void setDelegate(AATKit.Delegate delegate) {
        this.delegate = delegate;
    }
}

/** The settings a running SDK takes again. */
class AATKitRuntimeConfiguration extends AATKitAbstractConfiguration {
}

/** What the debug screen shows, each item by name. */
class AATKitDebugScreenConfiguration {
    final Drawable icon;
    final String title;
    final Map<String, Boolean> shows = new HashMap<>();

    AATKitDebugScreenConfiguration(Drawable icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    void setShowBundleId(boolean show) {
        shows.put("BundleId", show);
    }

    void setShowTestMode(boolean show) {
        shows.put("TestMode", show);
    }

    void setShowLoadedAndLoadingAds(boolean show) {
        shows.put("LoadedAndLoadingAds", show);
    }

    void setShowAvailableNetworks(boolean show) {
        shows.put("AvailableNetworks", show);
    }

    void setShowDisabledNetworks(boolean show) {
        shows.put("DisabledNetworks", show);
    }

    void setShowRemovedNetworkSDKs(boolean show) {
        shows.put("RemovedNetworkSDKs", show);
    }

    void setShowUnsupportedNetworks(boolean show) {
        shows.put("UnsupportedNetworks", show);
    }

    void setShowExtraSDKs(boolean show) {
        shows.put("ExtraSDKs", show);
    }

    void setShowConsent(boolean show) {
        shows.put("Consent", show);
    }

    void setShowAdvertisingId(boolean show) {
        shows.put("AdvertisingId", show);
    }

    void setShowDeviceType(boolean show) {
        shows.put("DeviceType", show);
    }

    void setShowDebugLogsToggle(boolean show) {
        shows.put("DebugLogsToggle", show);
    }

    void setShowDeviceFilteredRulesToggle(boolean show) {
        shows.put("DeviceFilteredRulesToggle", show);
    }

    void setShowCloseButton(boolean show) {
        shows.put("CloseButton", show);
    }
}

enum AATKitGender { MALE, FEMALE, OTHER }

/** Who the user is, for targeting; a value not given is null. */
class AATKitUserTargeting {
    final String userId;
    final AATKitGender gender;
    final Integer yearOfBirth;
    final List<String> keywords;

    AATKitUserTargeting(String userId, AATKitGender gender, Integer yearOfBirth, List<String> keywords) {
        this.userId = userId;
        this.gender = gender;
        this.yearOfBirth = yearOfBirth;
        this.keywords = keywords;
    }
}
