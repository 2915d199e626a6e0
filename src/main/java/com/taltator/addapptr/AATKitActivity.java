/*
 * Bridges a Unity game to the AATKit ad SDK. Public aatkit* methods take placement names, integer
 * codes and JSON strings from the caller and turn them into SDK configuration, consent and
 * placement objects. SDK callbacks go back through UnitySendMessage to the game object named at
 * init. One lazily created instance keeps per-type placement maps keyed by placement name. It also
 * records which banners sit in the content view and which want auto-reload, so pause and resume
 * can undo and redo that work. Most SDK and view work is posted to the UI thread, and methods that
 * return a value block on a FutureTask until it has run.
 */
package com.taltator.addapptr;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taltator.addapptr.consent.CMPAppConsent;
import com.taltator.addapptr.consent.CMPGoogle;
import com.taltator.addapptr.consent.CMPSourcePoint;
import com.taltator.addapptr.internal.AATKitAbstractConfiguration;
import com.taltator.addapptr.internal.PluginVersioningTool;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AATKitActivity implements ManagedConsent.ManagedConsentDelegate, VendorConsent.VendorConsentDelegate, AATKit.Delegate {
    /**
     * Plugin version handed to PluginVersioningTool during init and put in front of the SDK
     * version in the string aatkitGetVersion returns.
     */
    private static final String VERSION = "3.14.1";

    /**
     * Log tag shared by the debug output gated by debugLog and by the error logs, which are
     * written whether or not debugLog is set.
     */
    private static final String TAG = "AATKitUnity";

    /**
     * Name of the Unity game object that receives every event sent by aatkitEvent. aatkitInit sets
     * it on every call, even when it then skips init, and it is null before the first call.
     */
    String aatkitObject;
    /**
     * Current Unity activity, captured when the singleton is built and overwritten by every
     * isActivity call, so it tracks activity changes only through those checks.
     */
    Activity activity = UnityPlayer.currentActivity;
    private static AATKitActivity sInstance;

    /**
     * Plugin-level init flag. isAATKit needs both this and the SDK's own flag, which lets
     * aatkitOnDestroy switch the plugin off by clearing it while the SDK itself stays initialised.
     */
    private boolean isInitialized = false;
    /**
     * Enables the plugin's own log() output. Only aatkitSetDebugEnabled sets it, and nothing in
     * this class sets it back to false.
     */
    boolean debugLog = false;

    /**
     * When false, pause leaves banner views attached and resume does not re-add them.
     * placementsAddedToView is still kept up to date either way, so turning it back on works from
     * the current record.
     */
    boolean shouldReAddBannerOnResume = true;

    /**
     * Alignment codes taken by the alignment methods and turned into gravity by
     * switchLayoutParams. Any other integer leaves gravity unset on the new params.
     */
    private static final int BottomRight = 5;
    private static final int BottomCenter = 4;
    private static final int BottomLeft = 3;
    private static final int TopRight = 2;
    private static final int TopCenter = 1;
    private static final int TopLeft = 0;

    /**
     * Placement size codes read by aatkitCreatePlacement. The values are not contiguous: 4, 5 and
     * 9 match no case and fall to the unsupported branch. Banner768x90 and Banner320x53 also serve
     * as the internal results of determinePlacementSizeForTablet.
     */
    private static final int Banner320x53 = 0;
    private static final int Banner768x90 = 1;
    private static final int Banner300x250 = 2;
    private static final int Fullscreen = 3;
    private static final int Rewarded = 7;
    private static final int Banner320x50 = 8;
    private static final int MultiSizeBanner = 6;
    private static final int BannerAuto = 10;

    /**
     * Consent type codes read from the Type key of the Consent object in setRuntimeConfiguration.
     * An unknown code builds no consent, but the stop-set step after the switch still runs.
     */
    private static final int VendorConsent = 4;
    private static final int ManagedConsentCMPSourcePoint = 1;
    private static final int ManagedConsentCMPAppConsent = 2;
    private static final int ManagedConsentCMPGoogle = 0;
    private static final int SimpleConsent = 3;

    /**
     * Platform codes for the Platform key of the init JSON. Any other value leaves the
     * configuration's platform as the SDK built it.
     */
    private static final int HuaweiPlatform = 1;
    private static final int AndroidPlatform = 0;

    /**
     * Key that every network options object must contain. getBoolean throws JSONException when it
     * is missing, which aborts the rest of the configuration parse.
     */
    public static final String IGNORE = "Ignore";

    /**
     * Set once aatkitInit has itself called AATKit.onActivityResume. Until then aatkitOnResume and
     * aatkitOnPause return at once, so a resume that arrives before init is not forwarded.
     * aatkitOnDestroy clears it again.
     */
    private boolean onActivityResumeAlreadyCalled = false;

    /**
     * Placements by name, one map per ad type. A name is meant to live in only one map, because
     * most lookups stop at the first map holding it, checked as banner, multi-size, fullscreen,
     * app-open, rewarded.
     */
    private final Map<String, StickyBannerPlacement> bannerPlacements = new HashMap<>();
    private final Map<String, MultiSizeBannerPlacement> multiSizePlacements = new HashMap<>();
    private final Map<String, FullscreenPlacement> fullscreenPlacements = new HashMap<>();
    private final Map<String, RewardedVideoPlacement> rewardedVideoPlacements = new HashMap<>();
    private final Map<String, AppOpenAdPlacement> appOpenAdPlacements = new HashMap<>();
    /**
     * Banners the caller asked to show, each mapped to the layout params last set by an alignment
     * call, or to null. Pause removes these views and resume re-adds them, applying the stored
     * params when they are not null.
     */
    private final Map<String, FrameLayout.LayoutParams> placementsAddedToView = new HashMap<>();
    /**
     * Desired auto-reload state per placement name. Only true entries are restarted on resume and
     * stopped on pause. An entry is written only when the start or stop helper actually found the
     * placement.
     */
    private final Map<String, Boolean> placementsAutoreload = new HashMap<>();
    /**
     * Multi-size banner layouts that can be attached to the view, keyed by name. This class only
     * reads it; createListener hands this instance to AATKitListener.
     */
    final Map<String, BannerPlacementLayout> loadedMultiSizeBanners = new HashMap<>();
    /**
     * Layout params last applied to each multi-size banner, kept so position calls can edit the
     * existing params object instead of building a new one.
     */
    final Map<String, FrameLayout.LayoutParams> multiSizeLayoutParams = new HashMap<>();

    private static int nativeAdLastId = 0;

    /**
     * Returns the shared instance and creates it on the first call. Building it only captures the
     * current Unity activity; nothing is initialised until aatkitInit.
     */
    public static AATKitActivity instance() {
        if (sInstance == null) {
            sInstance = new AATKitActivity();
        }
        return sInstance;
    }

    /**
     * Forwards the activity resume to the SDK, then re-attaches recorded banners and restarts
     * recorded auto-reloads, all in one UI-thread runnable. Before init has finished it does
     * nothing.
     */
    public void aatkitOnResume() {
        log("onResume");
        if ((!onActivityResumeAlreadyCalled) || !isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AATKit.onActivityResume(activity);
                addPlacementsOnResume();
                startPlacementsAutoReload();
            }
        });
    }

    /**
     * Re-adds each recorded banner with its stored params. addPlacementToView skips views that
     * still have a parent, so running this while a banner is attached does not add it twice.
     */
    private void addPlacementsOnResume() {
        if (!shouldReAddBannerOnResume) {
            return;
        }
        for (Map.Entry<String, FrameLayout.LayoutParams> entry : placementsAddedToView.entrySet()) {
            addPlacement(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Restarts reload only for entries recorded as true. Each name is started in the first map
     * that holds it, in the usual lookup order.
     */
    private void startPlacementsAutoReload() {
        for (Map.Entry<String, Boolean> entry : placementsAutoreload.entrySet()) {
            if (!entry.getValue()) {
                continue;
            }
            String placementName = entry.getKey();
            if (bannerPlacements.get(placementName) != null) {
                bannerPlacements.get(placementName).startAutoReload();
            } else if (multiSizePlacements.get(placementName) != null) {
                multiSizePlacements.get(placementName).startAutoReload();
            } else if (fullscreenPlacements.get(placementName) != null) {
                fullscreenPlacements.get(placementName).startAutoReload();
            } else if (appOpenAdPlacements.get(placementName) != null) {
                appOpenAdPlacements.get(placementName).startAutoReload();
            } else if (rewardedVideoPlacements.get(placementName) != null) {
                rewardedVideoPlacements.get(placementName).startAutoReload();
            }
        }
    }

    /**
     * Mirror of aatkitOnResume. It tells the SDK the activity paused, detaches recorded banners
     * and stops recorded auto-reloads. Both records are kept so the next resume can restore them.
     */
    public void aatkitOnPause() {
        log("onPause");
        if ((!onActivityResumeAlreadyCalled) || !isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AATKit.onActivityPause(activity);
                removePlacementsOnPause();
                stopPlacementsAutoReload();
            }
        });
    }

    /**
     * Detaches every recorded banner but leaves placementsAddedToView as it is, because that map
     * is what resume re-adds from.
     */
    private void removePlacementsOnPause() {
        if (!shouldReAddBannerOnResume) {
            return;
        }
        for (Map.Entry<String, FrameLayout.LayoutParams> entry : placementsAddedToView.entrySet()) {
            removePlacement(entry.getKey());
        }
    }

    /**
     * Stops reload for the names recorded as true without touching the record, so resume later
     * sees the same set.
     */
    private void stopPlacementsAutoReload() {
        for (Map.Entry<String, Boolean> entry : placementsAutoreload.entrySet()) {
            if (!entry.getValue()) {
                continue;
            }
            String placementName = entry.getKey();
            if (bannerPlacements.get(placementName) != null) {
                bannerPlacements.get(placementName).stopAutoReload();
            } else if (multiSizePlacements.get(placementName) != null) {
                multiSizePlacements.get(placementName).stopAutoReload();
            } else if (fullscreenPlacements.get(placementName) != null) {
                fullscreenPlacements.get(placementName).stopAutoReload();
            } else if (appOpenAdPlacements.get(placementName) != null) {
                appOpenAdPlacements.get(placementName).stopAutoReload();
            } else if (rewardedVideoPlacements.get(placementName) != null) {
                rewardedVideoPlacements.get(placementName).stopAutoReload();
            }
        }
    }

    /**
     * Clears the init flag on the calling thread first, so public calls made right after this are
     * rejected by isAATKit before the UI-thread cleanup has run. The runnable then pauses the SDK,
     * stops reloads and empties the placement maps.
     */
    public void aatkitOnDestroy() {
        log("onDestroy");
        if (!isAATKit() || !isActivity()) {
            return;
        }
        isInitialized = false;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isInitialized = false;
                AATKit.onActivityPause(activity);
                stopPlacementsAutoReload();
                bannerPlacements.clear();
                multiSizePlacements.clear();
                fullscreenPlacements.clear();
                rewardedVideoPlacements.clear();
                // Clearing the auto-reload record after stopping means a later init starts with no
                // remembered reload state. placementsAddedToView, appOpenAdPlacements and the
                // multi-size layout maps are not cleared here.
                placementsAutoreload.clear();
                // Resetting this turns aatkitOnResume and aatkitOnPause into no-ops until
                // aatkitInit runs again.
                onActivityResumeAlreadyCalled = false;
            }
        });
    }

    /**
     * Debug-only logging. Error paths call Log.e directly, so their messages appear whatever
     * debugLog says.
     */
    void log(String msg) {
        if (debugLog) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Refreshes the activity field from Unity before each guarded call and logs an error when
     * there is none. Callers treat false as a reason to return their neutral value: nothing,
     * false, null or an empty string.
     */
    private boolean isActivity() {
        activity = UnityPlayer.currentActivity;
        if (activity == null) {
            Log.e(TAG, "Fatal error! Activity is null.");
            return false;
        }
        return true;
    }

    /**
     * Both flags must be set. The plugin flag is set at the end of a successful init and cleared
     * by aatkitOnDestroy; the SDK flag comes from AATKit itself.
     */
    private boolean isAATKit() {
        if (isInitialized && AATKit.isInitialized()) {
            return true;
        }
        Log.e(TAG, "Fatal error! aatkit is not initialized!");
        return false;
    }

    /**
     * Consent object most recently handed to a configuration. Each create method overwrites it,
     * and setNoConsentNetworkStopSetIfNeeded applies the stop set to whatever it holds.
     */
    private Consent consent;
    private static final String VENDOR_CONSENT_TO_ADDAPPTR_SERVER_KEY = "ConsentForAddapptr";
    private static final String OBTAINED_CONSENT_KEY = "VendorConsentObtainedNetworks";
    /**
     * Last managed consent built by one of the CMP create methods. The show, edit and reload
     * consent methods act on it, and it stays set when a later configuration picks another consent
     * type.
     */
    private ManagedConsent managedConsent;
    /**
     * Set by the managedConsentNeedsUserInterface callback and cleared by the first show call that
     * uses it, so later show calls fall back to managedConsent.
     */
    private ManagedConsent managedConsentNeedingUI;
    /**
     * Networks listed as obtained in the vendor consent JSON. getConsentForNetwork answers
     * OBTAINED for these and WITHHELD for every other network.
     */
    private final List<AdNetwork> vendorConsentObtainedNetworks = new LinkedList<>();
    /**
     * Answer returned by getConsentForAddapptr. It stays UNKNOWN until a vendor consent JSON
     * supplies the ConsentForAddapptr key.
     */
    private NonIABConsent consentForAddapptr = NonIABConsent.UNKNOWN;

    /**
     * SDK callback. It keeps the consent that needs UI and notifies Unity with an empty parameter,
     * leaving it to the game to call one of the show methods.
     */
    @Override
    public void managedConsentNeedsUserInterface(ManagedConsent managedConsentNeedingUI) {
        this.managedConsentNeedingUI = managedConsentNeedingUI;
        aatkitEvent("OnManagedConsentNeedsUserInterface", "");
    }

    /**
     * Turns the final CMP state into one of four fixed strings for the OnManagedConsentCMPFinished
     * event. A state outside these four sends no event.
     */
    @Override
    public void managedConsentCMPFinished(ManagedConsent.ManagedConsentState status) {
        switch (status) {
            case OBTAINED:
                aatkitEvent("OnManagedConsentCMPFinished", "Obtained");
                break;
            case WITHHELD:
                aatkitEvent("OnManagedConsentCMPFinished", "Withheld");
                break;
            case CUSTOM:
                aatkitEvent("OnManagedConsentCMPFinished", "Custom");
                break;
            case UNKNOWN:
                aatkitEvent("OnManagedConsentCMPFinished", "Unknown");
                break;
        }
    }

    /**
     * Forwards the CMP error text unchanged as the event parameter. The consent object argument is
     * not passed on.
     */
    @Override
    public void managedConsentCMPFailedToLoad(ManagedConsent managedConsent, String error) {
        aatkitEvent("OnManagedConsentCMPFailedToLoad", error);
    }

    /**
     * Same handling as the load failure callback, under the OnManagedConsentCMPFailedToShow event
     * name.
     */
    @Override
    public void managedConsentCMPFailedToShow(ManagedConsent managedConsent, String error) {
        aatkitEvent("OnManagedConsentCMPFailedToShow", error);
    }

    /**
     * Shows the pending consent once if the SDK asked for UI, and otherwise lets the configured
     * managed consent decide. The result is false only when no managed consent exists; it does not
     * say whether a dialog appeared.
     */
    public boolean showConsentDialogIfNeeded(Activity activity) {
        if (managedConsentNeedingUI != null) {
            managedConsentNeedingUI.showIfNeeded(activity);
            managedConsentNeedingUI = null;
            return true;
        }
        if (managedConsent != null) {
            managedConsent.showIfNeeded(activity);
            return true;
        }
        return false;
    }

    /**
     * Same choice between pending and configured consent as showConsentDialogIfNeeded, passing
     * daysCount through to showIfNeededOrRejected unchanged.
     */
    public boolean showConsentDialogIfNeededOrRejected(int daysCount, Activity activity) {
        if (managedConsentNeedingUI != null) {
            managedConsentNeedingUI.showIfNeededOrRejected(daysCount, activity);
            managedConsentNeedingUI = null;
            return true;
        }
        if (managedConsent != null) {
            managedConsent.showIfNeededOrRejected(daysCount, activity);
            return true;
        }
        return false;
    }

    /**
     * Opens the CMP editor only for a managed consent. With simple or vendor consent and no
     * earlier CMP, the call does nothing.
     */
    public void editConsentDialog(Activity activity) {
        if (managedConsent != null) {
            managedConsent.editConsent(activity);
        }
    }

    /**
     * Reload is likewise limited to managed consent; other consent types have nothing to reload
     * here.
     */
    private void reloadConsent(Activity activity) {
        if (managedConsent != null) {
            managedConsent.reload(activity);
        }
    }

    private double getDeviceScreenDiagonal(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float screenWidthPx = outMetrics.widthPixels;
        float screenHeightPx = outMetrics.heightPixels;

        try {
            display.getRealMetrics(outMetrics);
            Method getRealSize = Display.class.getMethod("getRealSize", Point.class);
            Point screenDimension = new Point();
            getRealSize.invoke(display, screenDimension);
            screenWidthPx = screenDimension.x;
            screenHeightPx = screenDimension.y;
        } catch (Exception e) {
            // keep the sizes from getMetrics
        }

        float screenWidth = screenWidthPx / outMetrics.xdpi;
        float screenHeight = screenHeightPx / outMetrics.ydpi;

        return Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
    }

    /**
     * Initialises the SDK once. It builds the configuration from JSON on the UI thread and blocks
     * until that has finished. When the SDK is already initialised it returns early without an
     * error log, though aatkitObject has already been updated.
     */
    public void aatkitInit(final String objectName, final String configurationJson) {
        Log.d(TAG, "init");
        aatkitObject = objectName;
        if (!isActivity() || AATKit.isInitialized()) {
            return;
        }

        // A FutureTask lets the caller wait for the UI thread. If the caller already is the UI
        // thread, runOnUiThread runs the task at once, so get() does not wait.
        FutureTask<Boolean> call = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                PluginVersioningTool.appendPluginInformation(PluginVersioningTool.PluginName.Unity, VERSION);
                // The configuration takes the Application rather than the activity; the activity
                // is only passed to onActivityResume right after init.
                AATKitConfiguration config = new AATKitConfiguration(activity.getApplication());
                setCustomConfiguration(config, configurationJson);
                config.setDelegate(AATKitActivity.this);
                AATKit.init(config);
                // Tells the SDK the activity is already in the foreground, since any resume the
                // game sent before init was dropped by aatkitOnResume.
                AATKit.onActivityResume(activity);
                onActivityResumeAlreadyCalled = true;
                // Set last, so a JSON or SDK error above leaves the plugin uninitialised and every
                // guarded call keeps returning early.
                isInitialized = true;
                return true;
            }
        });
        activity.runOnUiThread(call);
        try {
            // get() rethrows any failure from the task wrapped in ExecutionException, which is why
            // the log uses getCause. The task itself only returns true, so the false branch is
            // reached through no path in this code.
            if (!call.get()) {
                Log.e(TAG, "Can't init aatkit!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "init call error!", e.getCause());
        }
    }

    /**
     * Applies the init-only keys, then ad network options, the reports delegate, and last the keys
     * shared with reconfigure. Absent keys leave the SDK defaults. A present key of the wrong type
     * throws JSONException and aborts init.
     */
    private void setCustomConfiguration(AATKitConfiguration config, String configurationJson) throws JSONException {
        JSONObject configJson = new JSONObject(configurationJson);

        if (configJson.has("AlternativeBundleId")) {
            String alternativeBundleId = configJson.getString("AlternativeBundleId");
            // Null or empty values are skipped, so the configuration keeps whatever bundle id the
            // SDK chose.
            if (alternativeBundleId != null && !alternativeBundleId.equals("")) {
                config.setAlternativeBundleId(alternativeBundleId);
            }
        }

        if (configJson.has("InitialRules")) {
            String initialRules = configJson.getString("InitialRules");
            if (initialRules != null && !initialRules.equals("")) {
                config.setInitialRules(initialRules);
            }
        }

        if (configJson.has("ShouldCacheRules")) {
            config.setShouldCacheRules(configJson.getBoolean("ShouldCacheRules"));
        }

        if (configJson.has("ShouldReportUsingAlternativeBundleId")) {
            config.setShouldReportUsingAlternativeBundleId(configJson.getBoolean("ShouldReportUsingAlternativeBundleId"));
        }

        if (configJson.has("UseDebugShake")) {
            config.setUseDebugShake(configJson.getBoolean("UseDebugShake"));
        }

        if (configJson.has("TestModeAccountId")) {
            int testModeAccountId = configJson.getInt("TestModeAccountId");
            // Zero is treated as no account, so only a non-zero id is passed to the configuration.
            if (testModeAccountId != 0) {
                config.setTestModeAccountId(testModeAccountId);
            }
        }

        if (configJson.has("ShouldSkipRules")) {
            config.setShouldSkipRules(configJson.getBoolean("ShouldSkipRules"));
        }

        if (configJson.has("Platform")) {
            switch (configJson.getInt("Platform")) {
                case HuaweiPlatform:
                    config.setPlatform(AATKitConfiguration.Platform.HUAWEI);
                    break;
                case AndroidPlatform:
                    config.setPlatform(AATKitConfiguration.Platform.ANDROID);
                    break;
            }
        }

        if (configJson.has("UseAutomaticPPID")) {
            config.setUseAutomaticPPID(configJson.getBoolean("UseAutomaticPPID"));
        }

        setupAdNetworkOptions(config, configJson);

        // Every report the SDK sends is echoed to Unity as onReportsSent with the report text, and
        // also logged when debugLog is on.
        config.setReportsDelegate(new AATKitConfiguration.ReportsDelegate() {
            @Override
            public void onReportsSent(String report) {
                log("onReportsSent report: " + report);
                aatkitEvent("onReportsSent", report);
            }
        });
        // Runs last, so geo-location and consent keys are read by the same code here and in
        // aatkitReconfigureUsingConfiguration.
        setRuntimeConfiguration(config, configJson);
    }

    /**
     * Builds network options only when AdNetworkOptions exists and its Ignore flag is false. Each
     * per-network helper adds its options only when its own block exists and is not ignored, so an
     * options object with no networks can still be set.
     */
    private static void setupAdNetworkOptions(AATKitConfiguration config, JSONObject configJson) throws JSONException {
        if (!configJson.has("AdNetworkOptions")) {
            return;
        }

        JSONObject adNetworkOptionsObject = configJson.getJSONObject("AdNetworkOptions");
        if (adNetworkOptionsObject.getBoolean(IGNORE)) {
            return;
        }

        AATKitAdNetworkOptions networkOptions = new AATKitAdNetworkOptions();
        setupAdMobOptions(adNetworkOptionsObject, networkOptions);
        setupAppNexusOptions(adNetworkOptionsObject, networkOptions);
        setupDfpOptions(adNetworkOptionsObject, networkOptions);
        setupFeedAdOptions(adNetworkOptionsObject, networkOptions);
        setupSuperAwesomeOptions(adNetworkOptionsObject, networkOptions);
        setupGraviteOptions(adNetworkOptionsObject, networkOptions);
        setupDisplayIOOptions(adNetworkOptionsObject, networkOptions);
        setupMetaBiddingOptions(adNetworkOptionsObject, networkOptions);
        config.setAdNetworkOptions(networkOptions);
    }

    /**
     * Applies only the runtime keys (geo-location, consent requirement, consent) to a running SDK.
     * The JSON is parsed on the UI thread, and a parse error is only logged.
     */
    public void aatkitReconfigureUsingConfiguration(String configurationJson) {
        log("aatkitReconfigureUsingConfiguration");
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AATKitRuntimeConfiguration runtimeConfiguration = new AATKitRuntimeConfiguration();
                    setRuntimeConfiguration(runtimeConfiguration, new JSONObject(configurationJson));
                    AATKit.reconfigure(runtimeConfiguration);
                } catch (JSONException e) {
                    Log.e(TAG, "aatkitReconfigureUsingConfiguration call error!", e.getCause());
                }
            }
        });
    }

    /**
     * Shared by init and reconfigure through the common configuration base type. Consent is set up
     * only when a Consent object with a Type key exists, and the stop-set step then runs for every
     * type code, unknown ones included.
     */
    private void setRuntimeConfiguration(AATKitAbstractConfiguration runtimeConfiguration, JSONObject configJson) throws JSONException {
        if (configJson.has("UseGeoLocation")) {
            runtimeConfiguration.setUseGeoLocation(configJson.getBoolean("UseGeoLocation"));
        }
        if (configJson.has("ConsentRequired")) {
            runtimeConfiguration.setConsentRequired(configJson.getBoolean("ConsentRequired"));
        }
        if (!configJson.has("Consent")) {
            return;
        }

        JSONObject consentJson = configJson.getJSONObject("Consent");
        if (!consentJson.has("Type")) {
            return;
        }

        switch (consentJson.getInt("Type")) {
            case SimpleConsent:
                createSimpleConsent(runtimeConfiguration, consentJson);
                break;
            case ManagedConsentCMPGoogle:
                createCMPGoogle(runtimeConfiguration, consentJson);
                break;
            case ManagedConsentCMPSourcePoint:
                createCMPSourcePoint(runtimeConfiguration, consentJson);
                break;
            case ManagedConsentCMPAppConsent:
                createAppConsentCMP(runtimeConfiguration, consentJson);
                // The managed consent is built first, then a simple consent from the same JSON.
                // The second call replaces consent and the configuration's consent with the simple
                // one, while managedConsent keeps the CMP for the show, edit and reload methods.
                createSimpleConsent(runtimeConfiguration, consentJson);
                break;
            case VendorConsent:
                createVendorConsent(runtimeConfiguration, consentJson);
                break;
        }

        // Reads NoConsentNetworkStopSet from the Consent object, not from the top-level JSON.
        setNoConsentNetworkStopSetIfNeeded(consentJson);
    }

    /**
     * AdMob options carry only an optional inline banner height; an absent key or -1 becomes null
     * before it reaches AdMobOptions.
     */
    private static void setupAdMobOptions(JSONObject configJson, AATKitAdNetworkOptions networkOptions) throws JSONException {
        JSONObject adMobJson = getOptionsObject(configJson, "AdMobOptions");
        if (adMobJson == null) {
            return;
        }

        Integer inlineBannerMaxHeight = getIntFromNetworkOptionsJson(adMobJson, "InlineBannerMaxHeight");

        networkOptions.setAdMobOptions(new AdMobOptions(inlineBannerMaxHeight));
    }

    /**
     * AutoCloseTime is optional, but SupportNativeBanner and SupportVideoBanner are read with
     * getBoolean, so they must be present whenever the block is not ignored.
     */
    private static void setupAppNexusOptions(JSONObject configJson, AATKitAdNetworkOptions networkOptions) throws JSONException {
        JSONObject appNexusJson = getOptionsObject(configJson, "AppNexusOptions");
        if (appNexusJson == null) {
            return;
        }

        AppNexusOptions appNexusOptions = new AppNexusOptions();

        appNexusOptions.setAutoCloseTime(getIntFromNetworkOptionsJson(appNexusJson, "AutoCloseTime"));
        appNexusOptions.setSupportNativeBanner(appNexusJson.getBoolean("SupportNativeBanner"));
        appNexusOptions.setSupportVideoBanner(appNexusJson.getBoolean("SupportVideoBanner"));

        networkOptions.setAppNexusOptions(appNexusOptions);
    }

    /**
     * Same shape as AdMob: one optional inline banner height that becomes null when absent or -1.
     */
    private static void setupDfpOptions(JSONObject configJson, AATKitAdNetworkOptions networkOptions) throws JSONException {
        JSONObject dfpJson = getOptionsObject(configJson, "DfpOptions");
        if (dfpJson == null) {
            return;
        }

        Integer inlineBannerMaxHeight = getIntFromNetworkOptionsJson(dfpJson, "InlineBannerMaxHeight");

        networkOptions.setDfpOptions(new DFPOptions(inlineBannerMaxHeight));
    }

    /**
     * DisableSpinner is required. ShutterColor is optional and becomes null when absent or -1.
     */
    private static void setupFeedAdOptions(JSONObject configJson, AATKitAdNetworkOptions networkOptions) throws JSONException {
        JSONObject feedAdJson = getOptionsObject(configJson, "FeedAdOptions");
        if (feedAdJson == null) {
            return;
        }

        FeedAdOptions feedAdOptions = new FeedAdOptions();

        feedAdOptions.setDisableSpinner(feedAdJson.getBoolean("DisableSpinner"));
        feedAdOptions.setShutterColor(getIntFromNetworkOptionsJson(feedAdJson, "ShutterColor"));

        networkOptions.setFeedAdOptions(feedAdOptions);
    }

    /**
     * Each of the three sub-blocks may be missing or ignored and then becomes null. The options
     * object is still built and set even when all three are null.
     */
    private static void setupSuperAwesomeOptions(JSONObject configJson, AATKitAdNetworkOptions networkOptions) throws JSONException{
        JSONObject superAwesomeOptionsJson = getOptionsObject(configJson, "SuperAwesomeOptions");
        if(superAwesomeOptionsJson == null) return;

        SuperAwesomeOptions.BannerOptions bannerOptions = getSuperAwesomeBannerOptions(superAwesomeOptionsJson);
        SuperAwesomeOptions.InterstitialAdOptions interstitialAdOptions = getSuperAwesomeInterstitialAdOptions(superAwesomeOptionsJson);
        SuperAwesomeOptions.RewardedVideoOptions rewardedVideoOptions = getSuperAwesomeRewardedVideoOptions(superAwesomeOptionsJson);

        networkOptions.setSuperAwesomeOptions(new SuperAwesomeOptions(bannerOptions, interstitialAdOptions, rewardedVideoOptions));
    }

    /**
     * ForceCloseButtonForMraid stays null when absent, unlike the required booleans in other
     * network blocks.
     */
    private static void setupGraviteOptions(JSONObject configJson, AATKitAdNetworkOptions networkOptions) throws JSONException{
        JSONObject graviteOptionsJson = getOptionsObject(configJson, "GraviteRTBOptions");
        if(graviteOptionsJson == null) return;

        Boolean forceCloseButtonForMraid = getBoolFromNetworkOptionsJson(graviteOptionsJson, "ForceCloseButtonForMraid");

        networkOptions.setGraviteRTBOptions(new GraviteRTBOptions(forceCloseButtonForMraid));
    }

    /**
     * Both interscroller values are optional and taken as given. Unlike
     * getIntFromNetworkOptionsJson, a -1 here is passed through instead of becoming null.
     */
    private static void setupDisplayIOOptions(JSONObject configJson, AATKitAdNetworkOptions networkOptions) throws JSONException{
        JSONObject displayIOOptionsJson = getOptionsObject(configJson, "DisplayIOOptions");
        if(displayIOOptionsJson == null) return;

        Integer heightForInterscrollerAds = null;
        if (displayIOOptionsJson.has("InterscrollerHeight")) {
            heightForInterscrollerAds = displayIOOptionsJson.getInt("InterscrollerHeight");
        }
        Integer topOffsetForInterscrollerAds = null;
        if (displayIOOptionsJson.has("InterscrollerTopOffset")) {
            topOffsetForInterscrollerAds = displayIOOptionsJson.getInt("InterscrollerTopOffset");
        }

        networkOptions.setDisplayIOBanner(new DisplayIOOptions(heightForInterscrollerAds, topOffsetForInterscrollerAds));
    }

    /**
     * An empty PlatformId becomes null before it reaches MetaBiddingOptions.
     */
    private static void setupMetaBiddingOptions(JSONObject configJson, AATKitAdNetworkOptions networkOptions) throws JSONException {
        JSONObject metaBiddingOptionsJson = getOptionsObject(configJson, "MetaBiddingOptions");
        if(metaBiddingOptionsJson == null) return;

        String platformId = getStringFromNetworkOptionsJson(metaBiddingOptionsJson, "PlatformId");

        networkOptions.setMetaBiddingOptions(new MetaBiddingOptions(platformId));
    }

    /**
     * Banner options carry only the shared base settings, no close button or orientation.
     */
    private static SuperAwesomeOptions.BannerOptions getSuperAwesomeBannerOptions(JSONObject superAwesomeOptionsJson) throws JSONException {
        JSONObject bannerOptionsJson = getOptionsObject(superAwesomeOptionsJson, "BannerOptions");
        if(bannerOptionsJson == null) return null;

        SuperAwesomeOptions.BannerOptions options = new SuperAwesomeOptions.BannerOptions();
        setupSuperAwesomeBaseOptions(bannerOptionsJson, options);
        return options;
    }

    /**
     * Interstitial options add close button state and orientation to the base settings.
     */
    private static SuperAwesomeOptions.InterstitialAdOptions getSuperAwesomeInterstitialAdOptions(JSONObject superAwesomeOptionsJson) throws JSONException {
        JSONObject interstitialAdOptionsJson = getOptionsObject(superAwesomeOptionsJson, "InterstitialAdOptions");
        if(interstitialAdOptionsJson == null) return null;

        SuperAwesomeOptions.InterstitialAdOptions options = new SuperAwesomeOptions.InterstitialAdOptions();
        setupSuperAwesomeBaseOptions(interstitialAdOptionsJson, options);
        setupSuperAwesomeInterstitialOptions(interstitialAdOptionsJson, options);

        return options;
    }

    /**
     * Rewarded video options carry everything interstitials have, plus three booleans that must
     * all be present.
     */
    private static SuperAwesomeOptions.RewardedVideoOptions getSuperAwesomeRewardedVideoOptions(JSONObject superAwesomeOptionsJson) throws JSONException {
        JSONObject rewardedVideoOptionsJson = getOptionsObject(superAwesomeOptionsJson, "RewardedVideoOptions");
        if(rewardedVideoOptionsJson == null) return null;

        SuperAwesomeOptions.RewardedVideoOptions options = new SuperAwesomeOptions.RewardedVideoOptions();
        setupSuperAwesomeBaseOptions(rewardedVideoOptionsJson, options);
        setupSuperAwesomeInterstitialOptions(rewardedVideoOptionsJson, options);

        options.setCloseButtonAtEnd(rewardedVideoOptionsJson.getBoolean("CloseButtonAtEnd"));
        options.setSmallClickEnabled(rewardedVideoOptionsJson.getBoolean("SmallClickEnabled"));
        options.setCloseButtonWarningEnabled(rewardedVideoOptionsJson.getBoolean("CloseButtonWarningEnabled"));

        return options;
    }

    /**
     * ParentalGateEnabled and BumperPageEnabled are required. An empty BumperPageCustomAppName
     * becomes null.
     */
    private static void setupSuperAwesomeBaseOptions(JSONObject networkOptionsJson, SuperAwesomeOptions.NetworkOptions options) throws JSONException {
        options.setParentalGateEnabled(networkOptionsJson.getBoolean("ParentalGateEnabled"));
        options.setBumperPageEnabled(networkOptionsJson.getBoolean("BumperPageEnabled"));
        options.setBumperPageCustomAppName(getStringFromNetworkOptionsJson(networkOptionsJson, "BumperPageCustomAppName"));
    }

    /**
     * CloseButtonState and Orientation are both required integers; a missing key throws
     * JSONException and aborts the whole parse.
     */
    private static void setupSuperAwesomeInterstitialOptions(JSONObject networkOptionsJson, SuperAwesomeOptions.InterstitialNetworkOption options) throws JSONException {
        options.setCloseButtonState(getCloseButtonState(networkOptionsJson));
        options.setOrientation(getSuperAwesomeOrientation(networkOptionsJson));
    }

    /**
     * Maps 0 to ENABLED, 1 to ENABLED_NO_DELAY and 2 to DISABLED. Any other integer, for example
     * 7, also gives ENABLED.
     */
    private static SuperAwesomeOptions.CloseButtonState getCloseButtonState(JSONObject networkOptionsJson) throws JSONException{
         switch(networkOptionsJson.getInt("CloseButtonState")){
             case 1: return SuperAwesomeOptions.CloseButtonState.ENABLED_NO_DELAY;
             case 2: return SuperAwesomeOptions.CloseButtonState.DISABLED;
             case 0: return SuperAwesomeOptions.CloseButtonState.ENABLED;
         }
         return SuperAwesomeOptions.CloseButtonState.ENABLED;
    }

    /**
     * Maps 0 to ANY, 1 to PORTRAIT and 2 to LANDSCAPE; any other integer falls back to ANY.
     */
    private static SuperAwesomeOptions.Orientation getSuperAwesomeOrientation(JSONObject networkOptionsJson) throws JSONException{
        switch(networkOptionsJson.getInt("Orientation")){
            case 1: return SuperAwesomeOptions.Orientation.PORTRAIT;
            case 2: return SuperAwesomeOptions.Orientation.LANDSCAPE;
            case 0: return SuperAwesomeOptions.Orientation.ANY;
        }
        return SuperAwesomeOptions.Orientation.ANY;
    }

    /**
     * Returns the named block, or null when it is absent or its Ignore flag is true. A present
     * block without Ignore throws instead of being skipped.
     */
    private static JSONObject getOptionsObject(JSONObject configJson, String adNetworkOption) throws JSONException {
        if(!configJson.has(adNetworkOption)){
            return null;
        }

        JSONObject optionsJson = configJson.getJSONObject(adNetworkOption);
        return optionsJson.getBoolean(IGNORE) ? null : optionsJson;
    }

    /**
     * An absent key also gives null, so callers can pass null to mean no setting. Other values,
     * including 0, are boxed and returned.
     */
    private static Integer getIntFromNetworkOptionsJson(JSONObject optionsJson, String key) throws JSONException{
        Integer value = null;
        if (optionsJson.has(key)) {
            int valueRaw = optionsJson.getInt(key);
            // -1 means "use the network default"
            if(valueRaw != -1)
                value = valueRaw;

        }
        return value;
    }

    /**
     * An absent key and an empty string both give null; any other text is returned unchanged.
     */
    private static String getStringFromNetworkOptionsJson(JSONObject optionsJson, String key) throws JSONException{
        String value = null;
        if (optionsJson.has(key)) {
            String valueRaw = optionsJson.getString(key);
            if(!valueRaw.equals(""))
                value = valueRaw;

        }
        return value;
    }

    /**
     * Returns null when the key is absent, so the caller can tell unset apart from false.
     */
    private static Boolean getBoolFromNetworkOptionsJson(JSONObject optionsJson, String key) throws JSONException{
        Boolean value = null;
        if (optionsJson.has(key)) {
            value = optionsJson.getBoolean(key);
        }
        return value;
    }

    /**
     * Vendor consent uses this instance as its delegate, so per-network answers come from
     * getConsentForNetwork. Each key is applied only if present, so values from an earlier call
     * survive a reconfigure that leaves them out.
     */
    private void createVendorConsent(AATKitAbstractConfiguration runtimeConfiguration, JSONObject configJson) throws JSONException {
        consent = new VendorConsent(this);
        runtimeConfiguration.setConsent(consent);

        if(configJson.has(VENDOR_CONSENT_TO_ADDAPPTR_SERVER_KEY)){
            setConsentForAddapptr(configJson);
        }

        if(configJson.has(OBTAINED_CONSENT_KEY)) {
            setObtainedNetworks(configJson);
        }
    }

    /**
     * A value other than 0, 1 or 2 gives UNKNOWN through createNonIabConsent.
     */
    private void setConsentForAddapptr(JSONObject configJson) throws JSONException{
        consentForAddapptr = createNonIabConsent(configJson.getInt(VENDOR_CONSENT_TO_ADDAPPTR_SERVER_KEY));
    }

    /**
     * Replaces the obtained list with the array's networks. Each entry is a position in
     * AATKitAdNetwork, so 0 means ADMOB and 8 means FACEBOOK; a position outside 0 to 28 throws
     * ArrayIndexOutOfBoundsException.
     */
    private void setObtainedNetworks(JSONObject configJson) throws JSONException {
        vendorConsentObtainedNetworks.clear();

        JSONArray obtainedNetworksArray = configJson.getJSONArray(OBTAINED_CONSENT_KEY);
        for (int i = 0; i < obtainedNetworksArray.length(); i++) {
            int adNetworkIndex = obtainedNetworksArray.getInt(i);
            vendorConsentObtainedNetworks.add(getAdNetworkFor(AATKitAdNetwork.values()[adNetworkIndex]));
        }
    }

    /**
     * Builds the managed consent around the current activity and stores it in both consent fields
     * before handing it to the configuration.
     */
    private void createCMPGoogle(AATKitAbstractConfiguration runtimeConfiguration, JSONObject configJson) throws JSONException {
        CMPGoogle cmpGoogle = new CMPGoogle(activity);

        ManagedConsent.ShowIfNeededSetting showIfNeededSetting = getShowIfNeededSetting(configJson);
        managedConsent = new ManagedConsent(cmpGoogle, activity, this, showIfNeededSetting);
        consent = managedConsent;
        runtimeConfiguration.setConsent(managedConsent);
    }

    /**
     * Missing keys fall back to -1 for the two numeric ids and to an empty string for the two
     * names, and these defaults go to CMPSourcePoint unchanged.
     */
    private void createCMPSourcePoint(AATKitAbstractConfiguration runtimeConfiguration, JSONObject configJson) throws JSONException {
        int accountId = -1;
        if (configJson.has("SourcePointAccountId")) accountId = configJson.getInt("SourcePointAccountId");
        int propertyId = -1;
        if (configJson.has("SourcePointPropertyId")) propertyId = configJson.getInt("SourcePointPropertyId");
        String propertyName = "";
        if (configJson.has("SourcePointPropertyName")) propertyName = configJson.getString("SourcePointPropertyName");
        String pmId = "";
        if (configJson.has("SourcePointPMId")) pmId = configJson.getString("SourcePointPMId");

        CMPSourcePoint cmpSourcePoint = new CMPSourcePoint(activity, accountId, propertyId, propertyName, pmId);

        ManagedConsent.ShowIfNeededSetting showIfNeededSetting = getShowIfNeededSetting(configJson);
        managedConsent = new ManagedConsent(cmpSourcePoint, activity, this, showIfNeededSetting);
        consent = managedConsent;
        runtimeConfiguration.setConsent(managedConsent);
    }

    /**
     * AppConsentAppKey falls back to an empty string when absent and is passed to CMPAppConsent
     * unchanged.
     */
    private void createAppConsentCMP(AATKitAbstractConfiguration runtimeConfiguration, JSONObject configJson) throws JSONException {
        String appKey = "";
        if (configJson.has("AppConsentAppKey")) appKey = configJson.getString("AppConsentAppKey");

        CMPAppConsent appConsentCMP = new CMPAppConsent(activity, appKey);

        ManagedConsent.ShowIfNeededSetting showIfNeededSetting = getShowIfNeededSetting(configJson);
        managedConsent = new ManagedConsent(appConsentCMP, activity, this, showIfNeededSetting);
        consent = managedConsent;
        runtimeConfiguration.setConsent(managedConsent);
    }

    /**
     * 0 gives ALWAYS and 1 gives NEVER. A missing key starts at -1 and, like any other value,
     * gives SERVER_SIDE_CONTROL.
     */
    private static ManagedConsent.ShowIfNeededSetting getShowIfNeededSetting(JSONObject optionsJson) throws JSONException {
        int showIfNeededSetting = -1;
        if (optionsJson.has("ShowIfNeededSetting")) showIfNeededSetting = optionsJson.getInt("ShowIfNeededSetting");
        switch (showIfNeededSetting) {
            case 0:
                return ManagedConsent.ShowIfNeededSetting.ALWAYS;
            case 1:
                return ManagedConsent.ShowIfNeededSetting.NEVER;
        }
        return ManagedConsent.ShowIfNeededSetting.SERVER_SIDE_CONTROL;
    }

    /**
     * Builds a consent with one fixed answer for every network. For example NonIABConsent 2 gives
     * WITHHELD, and an unknown 5 gives UNKNOWN.
     */
    private void createSimpleConsent(AATKitAbstractConfiguration runtimeConfiguration, JSONObject configJson) throws JSONException {
        int value = 1; // defaults to NonIABConsent.UNKNOWN
        if(configJson.has("NonIABConsent")) {
            value = configJson.getInt("NonIABConsent");
        }
        consent = new SimpleConsent(createNonIabConsent(value));
        runtimeConfiguration.setConsent(consent);
    }

    /**
     * Runs only when a managed consent has been built on this instance at some point, since that
     * field is not reset between configurations. Duplicate indices collapse in the HashSet, and an
     * empty array leaves the current stop set alone.
     */
    private void setNoConsentNetworkStopSetIfNeeded(JSONObject consentJson) throws JSONException {
        if (managedConsent == null) {
            return;
        }
        if(consentJson.has("NoConsentNetworkStopSet")) {
            JSONArray noConsentNetworkArray = consentJson.getJSONArray("NoConsentNetworkStopSet");
            Set<AdNetwork> networks = new HashSet<>();
            int length = noConsentNetworkArray.length();
            for(int i = 0; i < length; i++){
                int adNetworkIndex = noConsentNetworkArray.getInt(i);
                networks.add(getAdNetworkFor(AATKitAdNetwork.values()[adNetworkIndex]));
            }
            if(!networks.isEmpty() && consent != null){
                consent.setNoConsentNetworkStopSet(networks);
            }
        }
    }

    /**
     * Maps 0 to OBTAINED, 1 to UNKNOWN and 2 to WITHHELD; every other value keeps the UNKNOWN it
     * starts with.
     */
    private NonIABConsent createNonIabConsent(int value) {
        NonIABConsent consent = NonIABConsent.UNKNOWN;
        switch (value){
            case 0:
                consent = NonIABConsent.OBTAINED;
                break;
            case 1:
                consent = NonIABConsent.UNKNOWN;
                break;
            case 2:
                consent = NonIABConsent.WITHHELD;
                break;
        }

        return consent;
    }

    /**
     * Turns on the plugin's own debug logs only. Detailed SDK logs depend on the Android log
     * property printed below, not on anything set here.
     */
    public void aatkitSetDebugEnabled() {
        if (!isActivity()) {
            return;
        }

        Log.d(TAG, "Please use: 'adb shell setprop log.tag.AATKit VERBOSE' to get detailed debug logs.");
        debugLog = true;
    }

    /**
     * Changes only future pause and resume handling. Banners already detached by a pause stay
     * detached if this is turned off before the next resume.
     */
    public void aatkitSetReAddingPlacementOnResumeEnabled(boolean enabled) {
        log("setReAddingPlacementOnResumeEnabled = " + shouldReAddBannerOnResume);
        if (isActivity()) {
            shouldReAddBannerOnResume = enabled;
        }
    }

    /**
     * Switches the SDK debug screen on or off on the UI thread; it needs a completed init.
     */
    public void aatkitSetDebugShakeEnabled(final boolean enabled) {
        log("setDebugShakeEnabled = " + enabled);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (enabled) {
                    AATKit.enableDebugScreen();
                } else {
                    AATKit.disableDebugScreen();
                }
            }
        });
    }

    /**
     * Applies to sticky and multi-size banners only; names of other placement types are ignored
     * without a log.
     */
    public void aatkitEnableCreativeHistory(final String placementName, final int maxCreativesCount) {
        log("enableCreativeHistory placementName: " + placementName + " size: " + maxCreativesCount);
        if (!isActivity() || !isAATKit()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerPlacements.get(placementName) != null) {
                    bannerPlacements.get(placementName).enableCreativeHistory(maxCreativesCount);
                }
                if (multiSizePlacements.get(placementName) != null) {
                    multiSizePlacements.get(placementName).enableCreativeHistory(maxCreativesCount);
                }
            }
        });
    }

    public String aatkitGetVersion() {
        log("getVersion");
        return VERSION + " (internal " + AATKit.getVersion() + ")";
    }

    public String aatkitGetDebugInfo() {
        log("getDebugInfo");
        return AATKit.getDebugInfo();
    }

    /**
     * Checks only for an activity, not for init, and calls the SDK on the calling thread.
     */
    public void aatkitSetIsChildDirected(boolean isChildDirected) {
        log("setIsChildDirected = " + isChildDirected);
        if (!isActivity()) {
            return;
        }
        AATKit.setIsChildDirected(isChildDirected);
    }

    /**
     * Maps the integer code to an SDK network on the UI thread and blocks for the answer. Any
     * failure, including an index outside the enum, is logged and reported as false.
     */
    public boolean aatkitIsNetworkEnabled(final int adNetworkInt) {
        if (!isActivity() || !isAATKit()) {
            return false;
        }
        FutureTask<Boolean> call = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                boolean outcome = AATKit.isNetworkEnabled(getAdNetworkFor(AATKitAdNetwork.values()[adNetworkInt]));
                log("isNetworkEnabled" + adNetworkInt + " = " + outcome);
                return outcome;
            }
        });
        activity.runOnUiThread(call);
        try {
            return call.get();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "isNetworkEnabled call error!", e.getCause());
            return false;
        }
    }

    /**
     * Same mapping as aatkitIsNetworkEnabled, but posted without waiting for the SDK call to run.
     */
    public void aatkitSetNetworkEnabled(final int adNetworkInt, final boolean enabled) {
        log("setNetworkEnabled " + adNetworkInt);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AATKit.setNetworkEnabled(getAdNetworkFor(AATKitAdNetwork.values()[adNetworkInt]), enabled);
            }
        });
    }

    /**
     * Builds the debug screen configuration from JSON and the app's icon. Every Show key listed is
     * required, and a missing key or a missing icon aborts with a log, leaving the SDK's debug
     * screen configuration unchanged.
     */
    public void aatkitConfigureDebugScreen(final String configurationJson) {
        log("aatkitConfigureDebugScreen: " + configurationJson);
        try {
            JSONObject configJson = new JSONObject(configurationJson);
            String title = configJson.getString("Title");

            Context context = activity.getApplicationContext();
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            Drawable appIcon = packageManager.getApplicationIcon(packageName);

            AATKitDebugScreenConfiguration config = new AATKitDebugScreenConfiguration(appIcon, title);
            config.setShowBundleId(configJson.getBoolean("ShowBundleId"));
            config.setShowTestMode(configJson.getBoolean("ShowTestMode"));
            config.setShowLoadedAndLoadingAds(configJson.getBoolean("ShowLoadedAndLoadingAds"));
            config.setShowAvailableNetworks(configJson.getBoolean("ShowAvailableNetworks"));
            config.setShowDisabledNetworks(configJson.getBoolean("ShowDisabledNetworks"));
            config.setShowRemovedNetworkSDKs(configJson.getBoolean("ShowRemovedNetworkSDKs"));
            config.setShowUnsupportedNetworks(configJson.getBoolean("ShowUnsupportedNetworks"));
            config.setShowExtraSDKs(configJson.getBoolean("ShowExtraSDKs"));
            config.setShowConsent(configJson.getBoolean("ShowConsent"));
            config.setShowAdvertisingId(configJson.getBoolean("ShowAdvertisingId"));
            config.setShowDeviceType(configJson.getBoolean("ShowDeviceType"));
            config.setShowDebugLogsToggle(configJson.getBoolean("ShowDebugLogsToggle"));
            config.setShowDeviceFilteredRulesToggle(configJson.getBoolean("ShowDeviceFilteredRulesToggle"));
            config.setShowCloseButton(configJson.getBoolean("ShowCloseButton"));
            AATKit.configureDebugScreen(config);
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "configureDebugScreen call error!", e.getCause());
        }
    }

    /**
     * Creates a placement of the requested type on the UI thread and returns its expected size as
     * WxH in pixels. It returns 0x0 for multi-size banners and unsupported codes, and null when
     * the guards fail or creation throws.
     */
    public String aatkitCreatePlacement(final String placementName, final int placementSize) {
        log("createPlacement: " + placementName + " - " + placementSize);
        if (!isActivity() || !isAATKit()) {
            return null;
        }
        FutureTask<String> call = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // Kept for the cases that cannot know a size in advance.
                String result = "0x0";

                switch (placementSize) {
                    case Banner320x53:
                        // Sticky banner sizes are converted from dp; at density 2.0 this gives
                        // 640x106.
                        result = getSizeInPixels(320, 53);
                        createBannerPlacement(placementName, BannerPlacementSize.Banner320x53);
                        break;
                    case Banner320x50:
                        result = getSizeInPixels(320, 50);
                        createBannerPlacement(placementName, BannerPlacementSize.Banner320x50);
                        break;
                    case Banner768x90:
                        result = getSizeInPixels(768, 90);
                        createBannerPlacement(placementName, BannerPlacementSize.Banner768x90);
                        break;
                    case Banner300x250:
                        result = getSizeInPixels(300, 250);
                        createBannerPlacement(placementName, BannerPlacementSize.Banner300x250);
                        break;
                    case BannerAuto:
                        // Auto banners pick their size from device type and orientation at
                        // creation time.
                        result = createBannerAutoPlacement(placementName);
                        break;
                    case MultiSizeBanner:
                        // Multi-size banners are not attached to the view here; their layout
                        // becomes attachable only once it appears in loadedMultiSizeBanners.
                        MultiSizeBannerPlacement multiSizeBannerPlacement = AATKit.createMultiSizeBannerPlacement(placementName);
                        multiSizeBannerPlacement.setListener(createListener(placementName));
                        multiSizeBannerPlacement.setStatisticsListener(createStatisticsListener(placementName));
                        multiSizePlacements.put(placementName, multiSizeBannerPlacement);
                        break;
                    case Fullscreen:
                        // Fullscreen and rewarded placements report the display size from
                        // getMetrics as their size.
                        result = getDisplaySizeInPixels();
                        FullscreenPlacement fullscreenPlacement = AATKit.createFullscreenPlacement(placementName);
                        fullscreenPlacement.setStatisticsListener(createStatisticsListener(placementName));
                        fullscreenPlacement.setListener(createListener(placementName));
                        fullscreenPlacements.put(placementName, fullscreenPlacement);
                        break;
                    case Rewarded:
                        result = getDisplaySizeInPixels();
                        RewardedVideoPlacement rewardedVideoPlacement = AATKit.createRewardedVideoPlacement(placementName);
                        rewardedVideoPlacement.setStatisticsListener(createStatisticsListener(placementName));
                        rewardedVideoPlacement.setListener(createListener(placementName));
                        rewardedVideoPlacements.put(placementName, rewardedVideoPlacement);
                        break;
                    default:
                        Log.e(TAG, "createPlacement call error." + " Placement size: " + placementSize + " is not supported.");
                }

                log("placement size: " + result);
                return result;
            }
        });
        activity.runOnUiThread(call);
        try {
            return call.get();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "createPlacement call error!", e.getCause());
            return null;
        }
    }

    /**
     * Creates a sticky banner of a fixed size and registers it through setupPlacement, which also
     * attaches it to the content view.
     */
    private void createBannerPlacement(String placementName, BannerPlacementSize size) {
        setupPlacement(placementName, AATKit.createStickyBannerPlacement(placementName, size));
    }

    /**
     * Phones always get 320x53. Tablets get 768x90 only when the SDK reports that as the largest
     * banner for the current orientation, and 320x53 otherwise. Rotating later does not recreate
     * the placement.
     */
    private String createBannerAutoPlacement(String placementName) {
        if (AATKit.isTablet(activity)) {
            int placementSize = determinePlacementSizeForTablet();

            String result;
            StickyBannerPlacement stickyBannerPlacement;

            if (placementSize == Banner768x90) {
                result = getSizeInPixels(768, 90);
                stickyBannerPlacement = AATKit.createStickyBannerPlacement(placementName, BannerPlacementSize.Banner768x90);
            } else {
                result = getSizeInPixels(320, 53);
                stickyBannerPlacement = AATKit.createStickyBannerPlacement(placementName, BannerPlacementSize.Banner320x53);
            }

            setupPlacement(placementName, stickyBannerPlacement);
            return result;
        } else {
            String result = getSizeInPixels(320, 53);
            StickyBannerPlacement stickyBannerPlacement = AATKit.createStickyBannerPlacement(placementName, BannerPlacementSize.Banner320x53);
            setupPlacement(placementName, stickyBannerPlacement);
            return result;
        }
    }

    /**
     * Registers the banner before wiring its listeners and attaching it. The view is attached here
     * but not recorded in placementsAddedToView, so pause and resume only handle it once
     * aatkitAddPlacementToView or an alignment call records it.
     */
    private void setupPlacement(String placementName, StickyBannerPlacement stickyBannerPlacement) {
        bannerPlacements.put(placementName, stickyBannerPlacement);
        stickyBannerPlacement.setListener(createListener(placementName));
        stickyBannerPlacement.setStatisticsListener(createStatisticsListener(placementName));
        addPlacementToView(stickyBannerPlacement);
    }

    /**
     * Asks the SDK for the largest banner in the current orientation. Landscape uses one SDK call,
     * and portrait or an undefined orientation uses the other.
     */
    private int determinePlacementSizeForTablet() {
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return detectMaxBannerSize(AATKit.maximumBannerSizeLandscape(activity));
        } else {
            return detectMaxBannerSize(AATKit.maximumBannerSizePortrait(activity));
        }
    }

    /**
     * Collapses the SDK size to one of two plugin codes; any size other than 768x90 becomes
     * 320x53.
     */
    private int detectMaxBannerSize(BannerPlacementSize maxBannerSize) {
        if (maxBannerSize == BannerPlacementSize.Banner768x90) {
            return Banner768x90;
        } else {
            return Banner320x53;
        }
    }

    /**
     * Each counter callback becomes a Unity event named after the callback. Callbacks without a
     * network send the bare placement name; callbacks with one send JSON such as PlacementName
     * banner and AdNetwork 0 for ADMOB.
     */
    private AATKit.StatisticsListener createStatisticsListener(final String placementName) {
        return new AATKit.StatisticsListener() {
            @Override
            public void countedNimpression(Placement placement, AdNetwork adNetwork) {
                triggerEvent("countedNimpression", adNetwork);
            }

            @Override
            public void countedMediationCycle(Placement placement) {
                triggerEvent("countedMediationCycle");
            }

            @Override
            public void countedAdSpace(Placement placement) {
                triggerEvent("countedAdSpace");
            }

            @Override
            public void countedRequest(Placement placement, AdNetwork adNetwork) {
                triggerEvent("countedRequest", adNetwork);
            }

            @Override
            public void countedResponse(Placement placement, AdNetwork adNetwork) {
                triggerEvent("countedResponse", adNetwork);
            }

            @Override
            public void countedImpression(Placement placement, AdNetwork adNetwork) {
                triggerEvent("countedImpression", adNetwork);
            }

            @Override
            public void countedVimpression(Placement placement, AdNetwork adNetwork) {
                triggerEvent("countedVimpression", adNetwork);
            }

            @Override
            public void countedDirectDealImpression(Placement placement, AdNetwork adNetwork) {
                triggerEvent("countedDirectDealImpression", adNetwork);
            }

            @Override
            public void countedClick(Placement placement, AdNetwork adNetwork) {
                triggerEvent("countedClick", adNetwork);
            }

            private void triggerEvent(String eventName) {
                log(eventName + " placementName: " + placementName);
                aatkitEvent(eventName, placementName);
            }

            // A JSON error is only logged, so the event is dropped rather than sent incomplete.
            private void triggerEvent(String eventName, AdNetwork adNetwork) {
                log(eventName + " placementName: " + placementName + " adNetwork: " + adNetwork);
                try {
                    aatkitEvent(eventName, createData(adNetwork).toString());
                } catch (JSONException e) {
                    log(eventName + " error: " + e.getMessage());
                }
            }

            // A network with no plugin counterpart is sent as -1 instead of an index.
            private JSONObject createData(AdNetwork adNetwork) throws JSONException {
                JSONObject eventObject = new JSONObject();
                eventObject.put("PlacementName", placementName);
                AATKitAdNetwork pluginNetwork = getAATKitAdNetworkFor(adNetwork);
                eventObject.put("AdNetwork", pluginNetwork != null ? pluginNetwork.index : -1);
                return eventObject;
            }
        };
    }

    /**
     * Attaches a new impression listener to every map that holds the name, unlike most lookups
     * here, which stop at the first match.
     */
    public void aatkitSetImpressionListener(String placementName) {
        log("setImpressionListener: " + placementName);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerPlacements.get(placementName) != null) {
                    bannerPlacements.get(placementName).setImpressionListener(createImpressionListener(placementName));
                }
                if (multiSizePlacements.get(placementName) != null) {
                    multiSizePlacements.get(placementName).setImpressionListener(createImpressionListener(placementName));
                }
                if (fullscreenPlacements.get(placementName) != null) {
                    fullscreenPlacements.get(placementName).setImpressionListener(createImpressionListener(placementName));
                }
                if (appOpenAdPlacements.get(placementName) != null) {
                    appOpenAdPlacements.get(placementName).setImpressionListener(createImpressionListener(placementName));
                }
                if (rewardedVideoPlacements.get(placementName) != null) {
                    rewardedVideoPlacements.get(placementName).setImpressionListener(createImpressionListener(placementName));
                }
            }
        });
    }

    /**
     * Sends didCountImpression with placement name, banner size, network name and key, plugin
     * network index, and price data as one JSON string.
     */
    private ImpressionListener createImpressionListener(String placementName) {
        return new ImpressionListener() {
            @Override
            public void didCountImpression(Placement placement, AATKitImpression impression) {
                try {
                    aatkitEvent("didCountImpression", createData(placementName, impression).toString());
                } catch (JSONException e) {
                    log("didCountImpression error: " + e.getMessage());
                }
            }

            private JSONObject createData(String placementName, AATKitImpression impression) throws JSONException {
                PriceInfo priceInfo = impression.getPriceInfo();
                double price = 0;
                String currencyCode = "";
                String precisionType = "";

                // Without price info the event still carries price 0 and empty currency and
                // precision strings, so the keys are always present.
                if (priceInfo != null) {
                    price = priceInfo.getPrice();
                    currencyCode = priceInfo.getCurrency().name();
                    precisionType = priceInfo.getPrecisionType().name();
                }

                JSONObject eventObject = new JSONObject();
                eventObject.put("PlacementName", placementName);
                // A null banner size becomes an empty string, so the key is always present for
                // non-banner placements too.
                eventObject.put("BannerSize", impression.getBannerSize() != null ? impression.getBannerSize() : "");
                eventObject.put("AdNetworkName", impression.getAdNetworkName());
                eventObject.put("NetworkKey", impression.getNetworkKey());
                // A network with no plugin counterpart is sent as -1 instead of an index.
                AATKitAdNetwork pluginNetwork = getAATKitAdNetworkFor(impression.getAdNetwork());
                eventObject.put("AdNetwork", pluginNetwork != null ? pluginNetwork.index : -1);
                eventObject.put("Price", price);
                eventObject.put("CurrencyCode", currencyCode);
                eventObject.put("Precision", precisionType);
                return eventObject;
            }
        };
    }

    /**
     * Reads ad info only from fullscreen and rewarded placements; if both maps held the name, the
     * rewarded one would win. Returns {} when nothing is found and an empty string when the guards
     * fail or the task throws.
     */
    public String aatkitGetAdInfo(final String placementName) {
        log("aatkitGetAdInfo: " + placementName);
        if (!isActivity() || !isAATKit()) {
            return "";
        }

        FutureTask<String> call = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                AdInfo adInfo = null;
                if (fullscreenPlacements.get(placementName) != null) adInfo = fullscreenPlacements.get(placementName).getAdInfo();
                if (rewardedVideoPlacements.get(placementName) != null) adInfo = rewardedVideoPlacements.get(placementName).getAdInfo();

                String value = "{}";
                if (adInfo != null) value = createAdInfoData(adInfo).toString();

                log("aatkitGetAdInfo value: " + value);
                return value;
            }
        });
        activity.runOnUiThread(call);
        try {
            return call.get();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "aatkitGetAdInfo call error!", e.getCause());
            return "";
        }
    }

    /**
     * Builds the price part of ad info the same way as the impression event: 0 and empty strings
     * when there is no price info.
     */
    private JSONObject createAdInfoData(AdInfo adInfo) throws JSONException {
        PriceInfo priceInfo = adInfo.getPriceInfo();
        double price = 0;
        String currencyCode = "";
        String precisionType = "";

        if (priceInfo != null) {
            price = priceInfo.getPrice();
            currencyCode = priceInfo.getCurrency().name();
            precisionType = priceInfo.getPrecisionType().name();
        }

        JSONObject adInfoObject = new JSONObject();
        adInfoObject.put("Price", price);
        adInfoObject.put("CurrencyCode", currencyCode);
        adInfoObject.put("Precision", precisionType);
        return adInfoObject;
    }

    private void addPlacementToView(StickyBannerPlacement stickyBannerPlacement) {
        addPlacementToView(stickyBannerPlacement.getPlacementView());
    }

    /**
     * Converts dp to pixels with Math.round on each side. At density 1.5, 320x53 gives 480 and
     * 79.5, which rounds to 480x80.
     */
    private String getSizeInPixels(int widthDp, int heightDp) {
        float density = activity.getApplicationContext().getResources().getDisplayMetrics().density;
        int widthPx = Math.round(widthDp * density);
        int heightPx = Math.round(heightDp * density);
        return widthPx + "x" + heightPx;
    }

    /**
     * Reports width and height from getMetrics of the default display, joined as WxH.
     */
    private String getDisplaySizeInPixels() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * Adds the view to the activity's content FrameLayout using whatever layout params the view
     * already carries. Null views and views that already have a parent are skipped, since addView
     * throws for a child that already has one.
     */
    private void addPlacementToView(View view) {
        if (view == null || view.getParent() != null) {
            return;
        }
        FrameLayout mainLayout = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        mainLayout.addView(view);
    }

    /**
     * Creates an app-open placement on the UI thread without any listeners, so none of its load or
     * statistics events reach Unity.
     */
    public void aatkitCreateAppOpenAdPlacement(final String placementName) {
        log("aatkitCreateAppOpenAdPlacement: " + placementName);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appOpenAdPlacements.put(placementName, AATKit.createAppOpenAdPlacement(placementName));
            }
        });
    }

    /**
     * Position 1 means bottom and any other value means top; MinDelayInSeconds and Position are
     * both required. Runs on the calling thread and reaches only sticky or multi-size banners.
     */
    public void aatkitSetCollapsibleBannerOptions(String placementName, String options) {
        log("aatkitSetCollapsibleBannerOptions: " + placementName + "options: " + options);
        try {
            JSONObject optionsJson = new JSONObject(options);
            int minDelayInSeconds = optionsJson.getInt("MinDelayInSeconds");
            int position = optionsJson.getInt("Position");

            CollapsibleBannerOptions.CollapsiblePosition collapsiblePosition = position == 1 ? CollapsibleBannerOptions.CollapsiblePosition.BOTTOM : CollapsibleBannerOptions.CollapsiblePosition.TOP;
            CollapsibleBannerOptions collapsibleBannerOptions = new CollapsibleBannerOptions(collapsiblePosition, minDelayInSeconds);

            if (bannerPlacements.get(placementName) != null) {
                bannerPlacements.get(placementName).setCollapsibleBannerOptions(collapsibleBannerOptions);
            } else if (multiSizePlacements.get(placementName) != null) {
                multiSizePlacements.get(placementName).setCollapsibleBannerOptions(collapsibleBannerOptions);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "setCollapsibleBannerOptions call error!", e.getCause());
        }
    }

    /**
     * Attaches the banner and records it for pause and resume. If its auto-reload was recorded as
     * on, reload is restarted here.
     */
    public void aatkitAddPlacementToView(final String placementName) {
        log("addPlacementToView: " + placementName);
        if (!isActivity() || !isAATKit()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addPlacement(placementName, null);
                // Records null params, which overwrites params saved by an earlier alignment. The
                // view keeps its own params, and addView reuses them, so re-adding on resume still
                // places it the same way.
                placementsAddedToView.put(placementName, null);
                if (placementsAutoreload.get(placementName) != null && placementsAutoreload.get(placementName)) {
                    startPlacementAutoReload(placementName);
                }
            }
        });
    }

    /**
     * Attaches a sticky banner, or else a loaded multi-size layout, applying the params after
     * attaching when they are given. A multi-size name with no loaded layout yet does nothing.
     */
    private void addPlacement(String placementName, FrameLayout.LayoutParams layoutParams) {
        if (bannerPlacements.get(placementName) != null) {
            View adView = bannerPlacements.get(placementName).getPlacementView();
            addPlacementToView(adView);
            if (layoutParams != null) {
                adView.setLayoutParams(layoutParams);
            }
        } else if (loadedMultiSizeBanners.get(placementName) != null) {
            BannerPlacementLayout placementLayout = loadedMultiSizeBanners.get(placementName);
            addPlacementToView(placementLayout);
            if (layoutParams != null) {
                placementLayout.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Detaches the banner and drops it from the record, so resume will not bring it back. Reload
     * recorded as on is stopped, and the record kept for a later add to restart it.
     */
    public void aatkitRemovePlacementFromView(final String placementName) {
        log("removePlacementFromView: " + placementName);
        if (!isActivity() || !isAATKit()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removePlacement(placementName);
                placementsAddedToView.remove(placementName);
                if (placementsAutoreload.get(placementName) != null && placementsAutoreload.get(placementName)) {
                    stopPlacementAutoReload(placementName);
                }
            }
        });
    }

    /**
     * Removes the sticky banner view, or else the loaded multi-size layout, from the content view.
     * removeView does nothing for a view that is not its child.
     */
    private void removePlacement(String placementName) {
        FrameLayout mainLayout = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (bannerPlacements.get(placementName) != null) {
            mainLayout.removeView(bannerPlacements.get(placementName).getPlacementView());
        } else if (loadedMultiSizeBanners.get(placementName) != null) {
            mainLayout.removeView(loadedMultiSizeBanners.get(placementName));
        }
    }

    /**
     * Starts reload and records true only when some map held the name, so unknown names leave no
     * record.
     */
    public void aatkitStartPlacementAutoReload(final String placementName) {
        log("startPlacementAutoReload: " + placementName);
        if (!isActivity() || !isAATKit()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (startPlacementAutoReload(placementName)) {
                    placementsAutoreload.put(placementName, true);
                }
            }
        });
    }

    /**
     * Stops reload and records false under the same rule; false entries are skipped on pause and
     * resume.
     */
    public void aatkitStopPlacementAutoReload(final String placementName) {
        log("stopPlacementAutoReload: " + placementName);
        if (!isActivity() || !isAATKit()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (stopPlacementAutoReload(placementName)) {
                    placementsAutoreload.put(placementName, false);
                }
            }
        });
    }

    /**
     * Returns whether a placement was found; the first map holding the name is used.
     */
    private boolean startPlacementAutoReload(String placementName) {
        if (bannerPlacements.get(placementName) != null) {
            bannerPlacements.get(placementName).startAutoReload();
            return true;
        } else if (multiSizePlacements.get(placementName) != null) {
            multiSizePlacements.get(placementName).startAutoReload();
            return true;
        } else if (fullscreenPlacements.get(placementName) != null) {
            fullscreenPlacements.get(placementName).startAutoReload();
            return true;
        } else if (appOpenAdPlacements.get(placementName) != null) {
            appOpenAdPlacements.get(placementName).startAutoReload();
            return true;
        } else if (rewardedVideoPlacements.get(placementName) != null) {
            rewardedVideoPlacements.get(placementName).startAutoReload();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Boxed twin of startPlacementAutoReload. Callers unbox it, and every path returns true or
     * false, never null.
     */
    private Boolean stopPlacementAutoReload(String placementName) {
        if (bannerPlacements.get(placementName) != null) {
            bannerPlacements.get(placementName).stopAutoReload();
            return true;
        } else if (multiSizePlacements.get(placementName) != null) {
            multiSizePlacements.get(placementName).stopAutoReload();
            return true;
        } else if (fullscreenPlacements.get(placementName) != null) {
            fullscreenPlacements.get(placementName).stopAutoReload();
            return true;
        } else if (appOpenAdPlacements.get(placementName) != null) {
            appOpenAdPlacements.get(placementName).stopAutoReload();
            return true;
        } else if (rewardedVideoPlacements.get(placementName) != null) {
            rewardedVideoPlacements.get(placementName).stopAutoReload();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reloads the first placement found and returns the SDK's answer, blocking on the UI thread.
     * An unknown name gives false.
     */
    public boolean aatkitReloadPlacement(final String placementName) {
        log("reloadPlacement: " + placementName);
        if (!isActivity() || !isAATKit()) {
            return false;
        }

        FutureTask<Boolean> call = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (bannerPlacements.get(placementName) != null) {
                    return bannerPlacements.get(placementName).reload();
                }
                if (multiSizePlacements.get(placementName) != null) {
                    return multiSizePlacements.get(placementName).reload();
                }
                if (fullscreenPlacements.get(placementName) != null) {
                    return fullscreenPlacements.get(placementName).reload();
                }
                if (appOpenAdPlacements.get(placementName) != null) {
                    return appOpenAdPlacements.get(placementName).reload();
                }
                if (rewardedVideoPlacements.get(placementName) != null) {
                    return rewardedVideoPlacements.get(placementName).reload();
                }
                return false;
            }
        });
        activity.runOnUiThread(call);
        try {
            return call.get();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "reloadPlacement call error!", e.getCause());
            return false;
        }
    }

    /**
     * The force flag reaches only sticky and multi-size banners; fullscreen, app-open and rewarded
     * placements get a plain reload.
     */
    public boolean aatkitReloadPlacementForced(final String placementName, final boolean forceReload) {
        log("reloadPlacement: " + placementName + " forced: " + forceReload);
        if (!isActivity() || !isAATKit()) {
            return false;
        }

        FutureTask<Boolean> call = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (bannerPlacements.get(placementName) != null) {
                    return bannerPlacements.get(placementName).reload(forceReload);
                }
                if (multiSizePlacements.get(placementName) != null) {
                    return multiSizePlacements.get(placementName).reload(forceReload);
                }
                if (fullscreenPlacements.get(placementName) != null) {
                    return fullscreenPlacements.get(placementName).reload();
                }
                if (appOpenAdPlacements.get(placementName) != null) {
                    return appOpenAdPlacements.get(placementName).reload();
                }
                if (rewardedVideoPlacements.get(placementName) != null) {
                    return rewardedVideoPlacements.get(placementName).reload();
                }
                return false;
            }
        });
        activity.runOnUiThread(call);
        try {
            return call.get();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "reloadPlacementForced call error!", e.getCause());
            return false;
        }
    }

    /**
     * Blocking check on the UI thread. False also comes back for unknown names, failed guards and
     * errors, so it does not prove the placement exists.
     */
    public boolean aatkitHasAdForPlacement(final String placementName) {
        log("hasAdForPlacement: " + placementName);
        if (!isActivity() || !isAATKit()) {
            return false;
        }

        FutureTask<Boolean> call = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (bannerPlacements.get(placementName) != null) {
                    return bannerPlacements.get(placementName).hasAd();
                }
                if (multiSizePlacements.get(placementName) != null) {
                    return multiSizePlacements.get(placementName).hasAd();
                }
                if (fullscreenPlacements.get(placementName) != null) {
                    return fullscreenPlacements.get(placementName).hasAd();
                }
                if (appOpenAdPlacements.get(placementName) != null) {
                    return appOpenAdPlacements.get(placementName).hasAd();
                }
                if (rewardedVideoPlacements.get(placementName) != null) {
                    return rewardedVideoPlacements.get(placementName).hasAd();
                }
                return false;
            }
        });
        activity.runOnUiThread(call);
        try {
            return call.get();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "hasAdForPlacement call error!", e.getCause());
            return false;
        }
    }

    /**
     * The seconds value reaches only sticky and multi-size banners, and placementsAutoreload is
     * not updated, so pause and resume ignore reloads started here.
     */
    public void aatkitStartPlacementAutoReloadWithSeconds(final String placementName, final int seconds) {
        log("startPlacementAutoReloadWithSeconds: " + placementName + " - " + seconds);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerPlacements.get(placementName) != null) {
                    bannerPlacements.get(placementName).startAutoReload(seconds);
                } else if (multiSizePlacements.get(placementName) != null) {
                    multiSizePlacements.get(placementName).startAutoReload(seconds);
                }
            }
        });
    }

    /**
     * Alignment without offset; passing zeros means no margins are set.
     */
    public void aatkitSetPlacementAlignment(final String placementName, final int alignment) {
        log("setPlacementAlignment: " + placementName + " - " + alignment);
        if (!isActivity() || !isAATKit()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alignBanner(placementName, alignment, 0, 0);
            }
        });
    }

    /**
     * The interval reaches only sticky and multi-size banners; other names are ignored.
     */
    public void aatkitSetPlacementAutoreloadInterval(String placementName, int interval) {
        log("aatkitSetPlacementAutoreloadInterval: " + placementName + " interval: " + interval);
        if (!isActivity() || !isAATKit()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerPlacements.get(placementName) != null) {
                    bannerPlacements.get(placementName).setAutoreloadInterval(interval);
                } else if (multiSizePlacements.get(placementName) != null) {
                    multiSizePlacements.get(placementName).setAutoreloadInterval(interval);
                }
            }
        });
    }

    public void aatkitMuteVideoAds(final boolean mute) {
        log("aatkitMuteVideoAds: " + mute);
        if (!isActivity() || !isAATKit()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AATKit.muteVideoAds(mute);
            }
        });
    }

    /**
     * Offsets are used as pixel margins unchanged; this method and
     * aatkitSetPlacementAlignmentWithOffset do the same work.
     */
    public void aatkitSetPlacementAlignmentWithOffsetInPixels(final String placementName, final int alignment, final int offsetX, final int offsetY) {
        log("aatkitSetPlacementAlignmentWithOffsetInPixels: " + placementName + " - " + alignment + " - " + offsetX + " - " + offsetY);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alignBanner(placementName, alignment, offsetX, offsetY);
            }
        });
    }

    public void aatkitSetPlacementAlignmentWithOffset(final String placementName, final int alignment, final int offsetX, final int offsetY) {
        log("aatkitSetPlacementAlignmentWithOffset: " + placementName + " - " + alignment + " - " + offsetX + " - " + offsetY);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alignBanner(placementName, alignment, offsetX, offsetY);
            }
        });
    }

    /**
     * Only sticky banners are aligned here. New params replace the old ones on the view and in
     * placementsAddedToView, which also marks the banner for pause and resume even if it was never
     * added through aatkitAddPlacementToView.
     */
    private void alignBanner(String placementName, int alignment, int offsetX, int offsetY) {
        View bannerView = null;

        if (bannerPlacements.get(placementName) != null) {
            bannerView = bannerPlacements.get(placementName).getPlacementView();
        }
        if (bannerView != null) {
            FrameLayout.LayoutParams layoutParams = switchLayoutParams(alignment);
            setOffsetForLayoutParams(layoutParams, offsetX, offsetY);
            bannerView.setLayoutParams(layoutParams);
            placementsAddedToView.put(placementName, layoutParams);
        }
    }

    /**
     * Reads the maps on the calling thread and returns unless the name is a multi-size placement
     * with a loaded layout, so a banner that has not loaded yet cannot be aligned.
     */
    public void aatkitSetMultiSizeAlignment(final String placementName, final int alignment) {
        log("aatkitSetMultiSizeAlignment: " + placementName + " - " + alignment);
        if (multiSizePlacements.get(placementName) == null) {
            return;
        }

        final BannerPlacementLayout placementLayout = loadedMultiSizeBanners.get(placementName);
        if (!isActivity() || !isAATKit() || placementLayout == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alignMultiSizeBanner(placementLayout, placementName, alignment, 0, 0);
            }
        });
    }

    /**
     * Same checks as aatkitSetMultiSizeAlignment, with the offsets applied through
     * setOffsetForLayoutParams.
     */
    public void aatkitSetMultiSizeAlignmentWithOffset(final String placementName, final int alignment, final int offsetX, final int offsetY) {
        log("aatkitSetMultiSizeAlignmentWithOffset: " + placementName + " - " + alignment + " - " + offsetX + " - " + offsetY);
        if (multiSizePlacements.get(placementName) == null) {
            return;
        }

        final BannerPlacementLayout placementLayout = loadedMultiSizeBanners.get(placementName);
        if (!isActivity() || !isAATKit() || placementLayout == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alignMultiSizeBanner(placementLayout, placementName, alignment, offsetX, offsetY);
            }
        });
    }

    /**
     * Stores the same params object in both maps, so a later position call that edits
     * multiSizeLayoutParams also changes what resume re-applies.
     */
    private void alignMultiSizeBanner(BannerPlacementLayout placementLayout, String placementName, int alignment, int offsetX, int offsetY) {
        if (multiSizePlacements.get(placementName) != null) {
            FrameLayout.LayoutParams layoutParams = switchLayoutParams(alignment);
            setOffsetForLayoutParams(layoutParams, offsetX, offsetY);
            placementLayout.setLayoutParams(layoutParams);
            multiSizeLayoutParams.put(placementName, layoutParams);
            placementsAddedToView.put(placementName, layoutParams);
        }
    }

    /**
     * Positive offsets set the left or top margin, negative ones the right or bottom margin, and
     * zero sets none. For example offsetX -10 and offsetY 20 give rightMargin 10 and topMargin 20.
     */
    private void setOffsetForLayoutParams(FrameLayout.LayoutParams layoutParams, int offsetX, int offsetY) {
        if (offsetX > 0) {
            layoutParams.leftMargin = offsetX;
        } else if (offsetX < 0) {
            layoutParams.rightMargin = -offsetX;
        }

        if (offsetY > 0) {
            layoutParams.topMargin = offsetY;
        } else if (offsetY < 0) {
            layoutParams.bottomMargin = -offsetY;
        }
    }

    /**
     * Starts from fresh WRAP_CONTENT params on each call, so margins from earlier alignments are
     * dropped; an unknown alignment code leaves gravity unset.
     */
    private FrameLayout.LayoutParams switchLayoutParams(int alignment) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        switch (alignment) {
            case TopLeft:
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case TopCenter:
                layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case TopRight:
                layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                break;
            case BottomLeft:
                layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case BottomCenter:
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
            case BottomRight:
                layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
        }
        return layoutParams;
    }

    /**
     * Anchors the banner at the bottom-left, so newY is the distance from the bottom edge in
     * pixels. The params are not recorded, and a later alignment call replaces them.
     */
    public void aatkitSetPlacementPositionInPixels(final String placementName, final int newX, final int newY) {
        log("setPlacementPositionInPixels: " + placementName + " - " + newX + "x" + newY);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerPlacements.get(placementName) != null) {
                    View bannerView = bannerPlacements.get(placementName).getPlacementView();
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    layoutParams.leftMargin = newX;
                    layoutParams.bottomMargin = newY;
                    bannerView.setLayoutParams(layoutParams);
                }
            }
        });
    }

    /**
     * Same as the pixel variant but anchored at the top-left, with newY measured from the top; the
     * values are also used as pixels.
     */
    public void aatkitSetPlacementPosition(final String placementName, final int newX, final int newY) {
        log("setPlacementPosition: " + placementName + " - " + newX + "x" + newY);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerPlacements.get(placementName) != null) {
                    View bannerView = bannerPlacements.get(placementName).getPlacementView();
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                    layoutParams.leftMargin = newX;
                    layoutParams.topMargin = newY;
                    bannerView.setLayoutParams(layoutParams);
                }
            }
        });
    }

    /**
     * Edits the stored params in place, or creates and stores new ones, then applies them if the
     * layout has loaded. Params stored before any layout has loaded are still kept in
     * multiSizeLayoutParams.
     */
    public void aatkitSetMultiSizePosition(final String placementName, final int newX, final int newY) {
        log("aatkitSetMultiSizePosition: " + newX + "x" + newY);
        boolean placementPresent = multiSizePlacements.containsKey(placementName);
        if (!isActivity() || !isAATKit() || !placementPresent) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (multiSizePlacements.get(placementName) != null) {
                    FrameLayout.LayoutParams layoutParams = multiSizeLayoutParams.get(placementName);
                    if (layoutParams == null) {
                        layoutParams = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        multiSizeLayoutParams.put(placementName, layoutParams);
                    }
                    // Gravity is forced to top-left, while right or bottom margins left on the
                    // same params object by an earlier offset call stay set.
                    layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                    layoutParams.leftMargin = newX;
                    layoutParams.topMargin = newY;
                    BannerPlacementLayout placementLayout = loadedMultiSizeBanners.get(placementName);
                    if (placementLayout != null) {
                        placementLayout.setLayoutParams(layoutParams);
                    }
                }
            }
        });
    }

    /**
     * Shows fullscreen, rewarded or app-open placements, checked in that order, and returns the
     * SDK's result. Banners and unknown names give false.
     */
    public boolean aatkitShowPlacement(final String placementName) {
        log("showPlacement: " + placementName);
        if (!isActivity() || !isAATKit()) {
            return false;
        }

        FutureTask<Boolean> call = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (fullscreenPlacements.get(placementName) != null) {
                    return fullscreenPlacements.get(placementName).show();
                }
                if (rewardedVideoPlacements.get(placementName) != null) {
                    return rewardedVideoPlacements.get(placementName).show();
                }
                if (appOpenAdPlacements.get(placementName) != null) {
                    return appOpenAdPlacements.get(placementName).show();
                }
                return false;
            }
        });
        activity.runOnUiThread(call);
        try {
            return call.get();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "showPlacement call error!", e.getCause());
            return false;
        }
    }

    /**
     * Same lookup order as aatkitShowPlacement; false also covers unknown names, failed guards and
     * errors.
     */
    public boolean aatkitIsFrequencyCapReachedForPlacement(final String placementName) {
        log("isFrequencyCapReachedForPlacement: " + placementName);
        if (!isActivity() || !isAATKit()) {
            return false;
        }

        FutureTask<Boolean> call = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (fullscreenPlacements.get(placementName) != null) {
                    return fullscreenPlacements.get(placementName).isFrequencyCapReached();
                }
                if (rewardedVideoPlacements.get(placementName) != null) {
                    return rewardedVideoPlacements.get(placementName).isFrequencyCapReached();
                }
                if (appOpenAdPlacements.get(placementName) != null) {
                    return appOpenAdPlacements.get(placementName).isFrequencyCapReached();
                }
                return false;
            }
        });
        activity.runOnUiThread(call);
        try {
            return call.get();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "isFrequencyCapReachedForPlacement call error!", e.getCause());
            return false;
        }
    }

    /**
     * Blocks until the consent call has run on the UI thread and returns its result, which is
     * false when no managed consent exists.
     */
    public boolean aatkitShowConsentDialogIfNeeded() {
        log("showConsentDialogIfNeeded");
        final Activity currentActivity = activity;
        if (!isActivity() || !isAATKit()) {
            return false;
        }

        FutureTask<Boolean> call = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return showConsentDialogIfNeeded(currentActivity);
            }
        });
        activity.runOnUiThread(call);
        try {
            return call.get();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "showConsentDialogIfNeeded call error!", e.getCause());
            return false;
        }
    }

    /**
     * daysCount is passed through unchanged, and the result follows
     * showConsentDialogIfNeededOrRejected.
     */
    public boolean aatkitShowConsentDialogIfNeededOrRejected(final int daysCount) {
        log("aatkitShowConsentDialogIfNeededOrRejected daysAgo: " + daysCount);
        final Activity currentActivity = activity;
        if (!isActivity() || !isAATKit()) {
            return false;
        }
        FutureTask<Boolean> call = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return showConsentDialogIfNeededOrRejected(daysCount, currentActivity);
            }
        });
        activity.runOnUiThread(call);
        try {
            return call.get();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "aatkitShowConsentDialogIfNeededOrRejected call error!", e.getCause());
            return false;
        }
    }

    /**
     * Posts the edit call without waiting; it does nothing unless a managed consent exists.
     */
    public void aatkitEditConsentDialog() {
        log("aatkitEditConsentDialog");
        final Activity currentActivity = activity;
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                editConsentDialog(currentActivity);
            }
        });
    }

    /**
     * Asks the managed consent to reload on the UI thread; without one, nothing happens.
     */
    public void aatkitReloadConsent() {
        log("aatkitEditConsentDialog");
        final Activity currentActivity = activity;
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reloadConsent(currentActivity);
            }
        });
    }

    /**
     * Blocking query of the SDK's consent state; false also stands for failed guards and errors.
     */
    public boolean aatkitIsConsentOptIn() {
        log("aatkitIsConsentOptIn");
        if (!isActivity() || !isAATKit()) {
            return false;
        }

        FutureTask<Boolean> call = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return AATKit.isConsentOptIn();
            }
        });
        activity.runOnUiThread(call);
        try {
            return call.get();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "aatkitIsConsentOptIn call error!", e.getCause());
            return false;
        }
    }

    /**
     * Runs on the calling thread without an init check. The integer is a position in
     * AATKitAdNetwork, and a value outside 0 to 28 throws ArrayIndexOutOfBoundsException.
     */
    public void aatkitAddAdNetworkForKeywordTargeting(int adNetwork) {
        log("aatkitAddAdNetworkForKeywordTargeting: " + adNetwork);
        AdNetwork network = getAdNetworkFor(AATKitAdNetwork.values()[adNetwork]);
        if (network != null) {
            AATKit.addAdNetworkForKeywordTargeting(network);
        }
    }

    /**
     * Mirror of aatkitAddAdNetworkForKeywordTargeting with the same index rules.
     */
    public void aatkitRemoveAdNetworkForKeywordTargeting(int adNetwork) {
        log("aatkitRemoveAdNetworkForKeywordTargeting: " + adNetwork);
        AdNetwork network = getAdNetworkFor(AATKitAdNetwork.values()[adNetwork]);
        if (network != null) {
            AATKit.removeAdNetworkForKeywordTargeting(network);
        }
    }

    /**
     * One-to-one mapping by name from plugin codes to SDK networks. Every AATKitAdNetwork constant
     * has a case, so none of them reaches the default branch.
     */
    private AdNetwork getAdNetworkFor(AATKitAdNetwork adNetwork) {
        switch (adNetwork) {
            case AMAZONHB:
                return AdNetwork.AMAZONHB;
            case ADMOB:
                return AdNetwork.ADMOB;
            case RTB2:
                return AdNetwork.RTB2;
            case EMPTY:
                return AdNetwork.EMPTY;
            case APPLOVIN:
                return AdNetwork.APPLOVIN;
            case SMARTAD:
                return AdNetwork.SMARTAD;
            case SMARTADSERVERDIRECT:
                return AdNetwork.SMARTADSERVERDIRECT;
            case DFP:
                return AdNetwork.DFP;
            case FACEBOOK:
                return AdNetwork.FACEBOOK;
            case UNITY:
                return AdNetwork.UNITY;
            case APPNEXUS:
                return AdNetwork.APPNEXUS;
            case OGURY:
                return AdNetwork.OGURY;
            case INMOBI:
                return AdNetwork.INMOBI;
            case TEADS:
                return AdNetwork.TEADS;
            case HUAWEI:
                return AdNetwork.HUAWEI;
            case PUBNATIVE:
                return AdNetwork.PUBNATIVE;
            case FEEDAD:
                return AdNetwork.FEEDAD;
            case YOC:
                return AdNetwork.YOC;
            case DFPDIRECT:
                return AdNetwork.DFPDIRECT;
            case IRONSOURCENEW:
                return AdNetwork.IRONSOURCENEW;
            case VUNGLE2:
                return AdNetwork.VUNGLE2;
            case MINTEGRAL:
                return AdNetwork.MINTEGRAL;
            case GRAVITERTB:
                return AdNetwork.GRAVITERTB;
            case KIDOZ:
                return AdNetwork.KIDOZ;
            case TAPPX:
                return AdNetwork.TAPPX;
            case SUPERAWESOME:
                return AdNetwork.SUPERAWESOME;
            case ADMOBBIDDING:
                return AdNetwork.ADMOBBIDDING;
            case DISPLAYIO:
                return AdNetwork.DISPLAYIO;
            case METABIDDING:
                return AdNetwork.METABIDDING;
            default:
                log("This network does not exist or it's not supported!");
                return null;
        }
    }

    /**
     * Reverse mapping used for outgoing events. SDK networks with no plugin constant are logged
     * and give null, which callers turn into -1 where they check for it.
     */
    private AATKitAdNetwork getAATKitAdNetworkFor(AdNetwork adNetwork) {
        switch (adNetwork) {
            case AMAZONHB:
                return AATKitAdNetwork.AMAZONHB;
            case ADMOB:
                return AATKitAdNetwork.ADMOB;
            case RTB2:
                return AATKitAdNetwork.RTB2;
            case EMPTY:
                return AATKitAdNetwork.EMPTY;
            case APPLOVIN:
                return AATKitAdNetwork.APPLOVIN;
            case SMARTAD:
                return AATKitAdNetwork.SMARTAD;
            case SMARTADSERVERDIRECT:
                return AATKitAdNetwork.SMARTADSERVERDIRECT;
            case DFP:
                return AATKitAdNetwork.DFP;
            case FACEBOOK:
                return AATKitAdNetwork.FACEBOOK;
            case UNITY:
                return AATKitAdNetwork.UNITY;
            case APPNEXUS:
                return AATKitAdNetwork.APPNEXUS;
            case OGURY:
                return AATKitAdNetwork.OGURY;
            case INMOBI:
                return AATKitAdNetwork.INMOBI;
            case TEADS:
                return AATKitAdNetwork.TEADS;
            case HUAWEI:
                return AATKitAdNetwork.HUAWEI;
            case PUBNATIVE:
                return AATKitAdNetwork.PUBNATIVE;
            case FEEDAD:
                return AATKitAdNetwork.FEEDAD;
            case YOC:
                return AATKitAdNetwork.YOC;
            case DFPDIRECT:
                return AATKitAdNetwork.DFPDIRECT;
            case IRONSOURCENEW:
                return AATKitAdNetwork.IRONSOURCENEW;
            case VUNGLE2:
                return AATKitAdNetwork.VUNGLE2;
            case MINTEGRAL:
                return AATKitAdNetwork.MINTEGRAL;
            case GRAVITERTB:
                return AATKitAdNetwork.GRAVITERTB;
            case KIDOZ:
                return AATKitAdNetwork.KIDOZ;
            case TAPPX:
                return AATKitAdNetwork.TAPPX;
            case SUPERAWESOME:
                return AATKitAdNetwork.SUPERAWESOME;
            case ADMOBBIDDING:
                return AATKitAdNetwork.ADMOBBIDDING;
            case DISPLAYIO:
                return AATKitAdNetwork.DISPLAYIO;
            case METABIDDING:
                return AATKitAdNetwork.METABIDDING;
            default:
                log("This network does not exist or it's not supported!");
                return null;
        }
    }

    /**
     * Network codes shared with the caller. The index given to each constant equals its position
     * in the declaration, and both are used: values()[i] looks networks up by position, while
     * events send index, so the two must stay equal when constants are added or reordered.
     */
    private enum AATKitAdNetwork {
        ADMOB(0), RTB2(1), AMAZONHB(2), APPLOVIN(3), APPNEXUS(4), DFP(5), DFPDIRECT(6), EMPTY(7), FACEBOOK(8), FEEDAD(9), GRAVITERTB(10),
        HUAWEI(11), INMOBI(12), IRONSOURCENEW(13), KIDOZ(14), MINTEGRAL(15), OGURY(16), PUBNATIVE(17), SMARTAD(18), SMARTADSERVERDIRECT(19),
        TAPPX(20), TEADS(21), UNITY(22), YOC(23), VUNGLE2(24), SUPERAWESOME(25), DISPLAYIO(26), ADMOBBIDDING(27), METABIDDING(28);

        private int index;

        AATKitAdNetwork(int index) {
            this.index = index;
        }
    }

    /**
     * Sets targeting on the first map holding the name, on the calling thread and without init
     * checks; unknown names are ignored.
     */
    public void aatkitSetTargetingInfo(String placementName, HashMap<String, List<String>> targetingInfo) {
        log("aatkitSetTargetingInfo: " + placementName);
        if (bannerPlacements.get(placementName) != null) {
            bannerPlacements.get(placementName).setTargetingInfo(targetingInfo);
        } else if (multiSizePlacements.get(placementName) != null) {
            multiSizePlacements.get(placementName).setTargetingInfo(targetingInfo);
        } else if (fullscreenPlacements.get(placementName) != null) {
            fullscreenPlacements.get(placementName).setTargetingInfo(targetingInfo);
        } else if (appOpenAdPlacements.get(placementName) != null) {
            appOpenAdPlacements.get(placementName).setTargetingInfo(targetingInfo);
        } else if (rewardedVideoPlacements.get(placementName) != null) {
            rewardedVideoPlacements.get(placementName).setTargetingInfo(targetingInfo);
        }
    }

    /**
     * App-wide targeting, set on the calling thread without any guard.
     */
    public void aatkitSetTargetingInfo(HashMap<String, List<String>> targetingInfo) {
        log("aatkitSetTargetingInfo");
        AATKit.setTargetingInfo(targetingInfo);
    }

    /**
     * App-wide content URL, set on the UI thread after the usual guards.
     */
    public void aatkitSetContentTargetingUrl(final String url) {
        log("aatkitSetContentTargetingUrl");
        if (!isActivity() || !isAATKit()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AATKit.setContentTargetingUrl(url);
            }
        });
    }

    /**
     * Per-placement content URL. The first map holding the name wins, and an unknown name is only
     * logged.
     */
    public void aatkitSetContentTargetingUrl(final String placementName, final String url) {
        log("aatkitSetContentTargetingUrl");
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerPlacements.get(placementName) != null) {
                    bannerPlacements.get(placementName).setContentTargetingUrl(url);
                    return;
                }
                if (multiSizePlacements.get(placementName) != null) {
                    multiSizePlacements.get(placementName).setContentTargetingUrl(url);
                    return;
                }
                if (fullscreenPlacements.get(placementName) != null) {
                    fullscreenPlacements.get(placementName).setContentTargetingUrl(url);
                    return;
                }
                if (appOpenAdPlacements.get(placementName) != null) {
                    appOpenAdPlacements.get(placementName).setContentTargetingUrl(url);
                    return;
                }
                if (rewardedVideoPlacements.get(placementName) != null) {
                    rewardedVideoPlacements.get(placementName).setContentTargetingUrl(url);
                    return;
                }

                log("Cannot call setContentTargetingUrl. Placement " + placementName + " doesn't exist.");
            }
        });
    }

    /**
     * Expects JSON holding a List array of URL strings. A parse error or a missing List key
     * returns without changing anything; otherwise the URLs go to the first placement map holding
     * the name.
     */
    public void aatkitSetMultiContentTargetingUrls(final String placementName, final String urlsRaw) {
        log("setMultiContentTargetingUrls placementName: " + placementName + " urlsRaw: " + urlsRaw);
        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<String> urls;
                try {
                    urls = convertRawJsonToList(urlsRaw);
                } catch (JSONException e) {
                    log("Cannot convert raw JSON to list. Error: " + e.getMessage());
                    return;
                }

                if (urls == null) {
                    return;
                }

                if (bannerPlacements.get(placementName) != null) {
                    bannerPlacements.get(placementName).setMultiContentTargetingUrls(urls);
                    return;
                }
                if (multiSizePlacements.get(placementName) != null) {
                    multiSizePlacements.get(placementName).setMultiContentTargetingUrls(urls);
                    return;
                }
                if (fullscreenPlacements.get(placementName) != null) {
                    fullscreenPlacements.get(placementName).setMultiContentTargetingUrls(urls);
                    return;
                }
                if (appOpenAdPlacements.get(placementName) != null) {
                    appOpenAdPlacements.get(placementName).setMultiContentTargetingUrls(urls);
                    return;
                }
                if (rewardedVideoPlacements.get(placementName) != null) {
                    rewardedVideoPlacements.get(placementName).setMultiContentTargetingUrls(urls);
                    return;
                }
                log("Cannot call setContentTargetingUrl. Placement " + placementName + " doesn't exist.");
            }
        });
    }

    /**
     * Returns null rather than an empty list when List is missing, which the caller treats as
     * nothing to do.
     */
    private static List<String> convertRawJsonToList(String urlsRaw) throws JSONException {
        JSONObject json = new JSONObject(urlsRaw);
        if (!json.has("List")) {
            return null;
        }
        return convertJsonArrayToList(json.getJSONArray("List"));
    }

    private static List<String> convertJsonArrayToList(JSONArray urlsJsonArray) throws JSONException {
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < urlsJsonArray.length(); i++) {
            urls.add(urlsJsonArray.getString(i));
        }
        return urls;
    }

    /**
     * Only sticky banners take content gravity; unsupported codes map to -1 and are skipped.
     */
    public void aatkitSetPlacementContentGravity(String placementName, int gravity) {
        log("aatkitSetPlacementContentGravity: " + placementName + " gravity: " + gravity);
        int gravityValue = getGravityFor(gravity);
        if (bannerPlacements.get(placementName) != null && gravityValue != -1) {
            bannerPlacements.get(placementName).setContentGravity(gravityValue);
        }
    }

    /**
     * 0 gives TOP, 1 gives BOTTOM and 2 gives CENTER; any other code is logged and returns -1 for
     * the caller to reject.
     */
    private int getGravityFor(int gravity) {
        switch (gravity) {
            case 0:
                return Gravity.TOP;
            case 1:
                return Gravity.BOTTOM;
            case 2:
                return Gravity.CENTER;
            default:
                log("Unsupported gravity value: " + gravity);
                return -1;
        }
    }

    /**
     * Parses the JSON on the calling thread before the guards, so malformed input throws to the
     * caller even when the SDK is not ready. Absent keys become null, and the values are captured
     * in final locals for the UI-thread runnable.
     */
    public void aatkitSetUserTargeting(String userTargetingRaw) throws JSONException {
        log("aatkitSetUserTargeting userTargetingRaw: " + userTargetingRaw);
        JSONObject userTargetingJson = new JSONObject(userTargetingRaw);

        final String userId = userTargetingJson.has("UserId") ? userTargetingJson.getString("UserId") : null;
        final AATKitGender gender = getGender(userTargetingJson);
        // The conditional expression has type Integer, so the null branch stays null instead of
        // being unboxed.
        final Integer yearOfBirth = userTargetingJson.has("YearOfBirth") ? userTargetingJson.getInt("YearOfBirth") : null;
        final List<String> keywords = getKeywordsList(userTargetingJson);

        if (!isActivity() || !isAATKit()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AATKit.setUserTargeting(new AATKitUserTargeting(userId, gender, yearOfBirth, keywords));
            }
        });
    }

    /**
     * An absent Keywords key gives null rather than an empty list.
     */
    private static List<String> getKeywordsList(JSONObject userTargetingJson) throws JSONException {
        JSONArray keywordsJsonArray = null;
        if (userTargetingJson.has("Keywords")) {
            keywordsJsonArray = userTargetingJson.getJSONArray("Keywords");
        }
        if (keywordsJsonArray == null) {
            return null;
        }
        List<String> keywords = new ArrayList<>();
        for (int i = 0; i < keywordsJsonArray.length(); i++) {
            keywords.add(keywordsJsonArray.getString(i));
        }
        return keywords;
    }

    /**
     * 0 gives MALE, 1 FEMALE and 2 OTHER; an absent key or any other value gives null.
     */
    private static AATKitGender getGender(JSONObject userTargetingJson) throws JSONException {
        int genderValue = -1;
        if (userTargetingJson.has("Gender")) genderValue = userTargetingJson.getInt("Gender");
        switch (genderValue) {
            case 0:
                return AATKitGender.MALE;
            case 1:
                return AATKitGender.FEMALE;
            case 2:
                return AATKitGender.OTHER;
        }
        return null;
    }

    /**
     * Vendor consent callback. It answers OBTAINED only for networks in the last obtained array
     * and WITHHELD for every other network, including when no array was ever given.
     */
    @Override
    public NonIABConsent getConsentForNetwork(AdNetwork adNetwork) {
        if (vendorConsentObtainedNetworks.contains(adNetwork)) {
            return NonIABConsent.OBTAINED;
        }
        return NonIABConsent.WITHHELD;
    }

    /**
     * Vendor consent callback returning the value parsed from ConsentForAddapptr, or UNKNOWN if
     * none was given.
     */
    @Override
    public NonIABConsent getConsentForAddapptr() {
        return consentForAddapptr;
    }

    /**
     * Forwards the rules result to Unity as the string true or false under the ObtainedAdRules
     * event.
     */
    @Override
    public void aatkitObtainedAdRules(boolean success) {
        log("EventObtainedAdRules: " + success);
        aatkitEvent("ObtainedAdRules", success ? "true" : "false");
    }

    /**
     * Only logged, and only when debugLog is on; no event reaches Unity.
     */
    @Override
    public void aatkitUnknownBundleId() {
        log("Your application's bundle ID was not recognized by the AddApptr server.");
    }

    /**
     * Every event goes through here. The target is the game object name stored by aatkitInit, the
     * method names the receiver in Unity, and param is always a string: plain text, JSON, or
     * empty.
     */
    void aatkitEvent(String method, String param) {
        UnityPlayer.UnitySendMessage(aatkitObject, method, param);
    }

    /**
     * Each placement gets its own AATKitListener bound to its name and to this instance.
     */
    private AATKitListener createListener(String placementName) {
        return new AATKitListener(placementName, this);
    }
}
