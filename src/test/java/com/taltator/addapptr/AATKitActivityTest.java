/*
 * Tests the Unity-facing AATKitActivity bridge end to end under Robolectric. Each test calls its
 * aatkit* methods as the Unity side would, then inspects the static state on AATKit and its
 * placements, the views in the activity's content frame, and the messages captured on UnityPlayer.
 * setUp wipes that static state before each test so tests can't leak into one another. events()
 * drains the main looper before reading messages, so asynchronous callbacks are counted only after
 * they have run.
 */
package com.taltator.addapptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AATKitActivityTest {
    private AATKitActivity aatkit;
    private FrameLayout content;

    @Before
    public void setUp() throws Exception {
        UnityPlayer.messages.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        content = activity.findViewById(android.R.id.content);
        Field instance = AATKitActivity.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // JUnit doesn't reset static fields, so configuration, disabled networks, placements and
        // collected reports are cleared by hand.
        AATKit.config = null;
        AATKit.disabledNetworks.clear();
        AATKit.placements.clear();
        AATKit.reports.setLength(0);
        aatkit = AATKitActivity.instance();
    }

    private List<String> events() {
        return events(false);
    }

    /** Runs the main thread, then answers what Unity received since the last call. */
    private List<String> events(boolean withStatistics) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> events = new ArrayList<>();
        for (String[] message : UnityPlayer.messages) {
            // Every message must target the Ads object. Messages whose method starts with counted
            // are statistics and are dropped unless asked for, so most assertions see only ad
            // lifecycle events, each as method and argument joined by a space, e.g. onHaveAd b.
            assertEquals("Ads", message[0]);
            if (withStatistics || !message[1].startsWith("counted")) {
                events.add(message[1] + " " + message[2]);
            }
        }
        UnityPlayer.messages.clear();
        return events;
    }

    /**
     * Initialises with the given JSON and discards the messages that init produces, such as
     * ObtainedAdRules, so the test starts from an empty event list.
     */
    private void init(String json) {
        aatkit.aatkitInit("Ads", json);
        events();
    }

    private static FrameLayout.LayoutParams params(View view) {
        return (FrameLayout.LayoutParams) view.getLayoutParams();
    }

    /**
     * Clicks the given button of the most recently shown alert dialog; the consent tests use it to
     * accept or reject.
     */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    @Test
    public void initTakesItsKeysAndConfigurationCallsReachTheSdk() {
        // The configuration is lenient JSON with unquoted keys and single quotes. The assertions
        // show Platform 1 maps to HUAWEI, InlineBannerMaxHeight -1 becomes null while 90 is kept,
        // and a block with Ignore true is dropped.
        aatkit.aatkitInit("Ads", "{InitialRules: 'rules', TestModeAccountId: 74, Platform: 1, UseGeoLocation: true,"
                + " AdNetworkOptions: {Ignore: false, AdMobOptions: {Ignore: false, InlineBannerMaxHeight: -1},"
                + " DfpOptions: {Ignore: false, InlineBannerMaxHeight: 90}, FeedAdOptions: {Ignore: true}},"
                + " Consent: {Type: 3, NonIABConsent: 0}}");
        assertEquals(Arrays.asList("ObtainedAdRules true"), events());
        assertEquals("rules", AATKit.config.initialRules);
        assertEquals(74, AATKit.config.testModeAccountId);
        assertEquals(AATKitConfiguration.Platform.HUAWEI, AATKit.config.platform);
        assertNull(AATKit.config.adNetworkOptions.adMobOptions.inlineBannerMaxHeight);
        assertEquals(90, (int) AATKit.config.adNetworkOptions.dfpOptions.inlineBannerMaxHeight);
        assertNull(AATKit.config.adNetworkOptions.feedAdOptions);
        assertTrue(AATKit.config.useGeoLocation);
        assertTrue(aatkit.aatkitIsConsentOptIn());

        // NonIABConsent 0 answered opt-in above; after reconfiguring with 2, opt-in is false.
        aatkit.aatkitReconfigureUsingConfiguration("{UseGeoLocation: false, Consent: {Type: 3, NonIABConsent: 2}}");
        assertFalse(AATKit.config.useGeoLocation);
        assertFalse(aatkit.aatkitIsConsentOptIn());

        aatkit.aatkitSetIsChildDirected(true);
        aatkit.aatkitMuteVideoAds(true);
        aatkit.aatkitSetDebugShakeEnabled(true);
        // Only network code 8 is disabled, so code 0 must still answer enabled.
        aatkit.aatkitSetNetworkEnabled(8, false);
        assertTrue(AATKit.childDirected && AATKit.videoAdsMuted && AATKit.debugScreenEnabled);
        assertFalse(aatkit.aatkitIsNetworkEnabled(8));
        assertTrue(aatkit.aatkitIsNetworkEnabled(0));
        aatkit.aatkitSetDebugEnabled();
        assertTrue(aatkit.debugLog);

        String[] items = {"BundleId", "TestMode", "LoadedAndLoadingAds", "AvailableNetworks", "DisabledNetworks",
                "RemovedNetworkSDKs", "UnsupportedNetworks", "ExtraSDKs", "Consent", "AdvertisingId", "DeviceType",
                "DebugLogsToggle", "DeviceFilteredRulesToggle", "CloseButton"};
        // Builds Title plus one ShowX flag per item, with only ShowConsent true, so both true and
        // false values are checked in the resulting map.
        StringBuilder debugScreen = new StringBuilder("{Title: 'Othello'");
        for (String item : items) {
            debugScreen.append(", Show").append(item).append(": ").append(item.equals("Consent"));
        }
        Activity activity = UnityPlayer.currentActivity;
        shadowOf(activity.getPackageManager()).setApplicationIcon(activity.getPackageName(), new ColorDrawable(Color.GREEN));
        aatkit.aatkitConfigureDebugScreen(debugScreen + "}");
        assertEquals("Othello", AATKit.debugScreenConfiguration.title);
        assertTrue(AATKit.debugScreenConfiguration.shows.get("Consent"));
        assertFalse(AATKit.debugScreenConfiguration.shows.get("CloseButton"));

        assertEquals("3.14.1 (internal stand-in 1.0)", aatkit.aatkitGetVersion());
        // The debug info must carry the test mode account 74 given at init.
        assertTrue(aatkit.aatkitGetDebugInfo().contains("Unity plug-in 3.14.1 test mode account 74"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void bannersAnswerTheirSizeAndArePlacedInTheView() {
        init("{}");
        // At xhdpi the answers are pixel sizes at twice the dp size, e.g. 640x106 for code 0. The
        // multi-size code 6 answers 0x0, and the auto code 10 matches code 0 on this phone-sized
        // screen.
        assertEquals("640x106", aatkit.aatkitCreatePlacement("b53", 0));
        assertEquals("640x100", aatkit.aatkitCreatePlacement("b50", 8));
        assertEquals("1536x180", aatkit.aatkitCreatePlacement("b90", 1));
        assertEquals("600x500", aatkit.aatkitCreatePlacement("b250", 2));
        assertEquals("640x106", aatkit.aatkitCreatePlacement("auto", 10));
        assertEquals("0x0", aatkit.aatkitCreatePlacement("multi", 6));
        StickyBannerPlacement banner = (StickyBannerPlacement) AATKit.placements.get("b50");
        View view = banner.getPlacementView();
        // Creating a sticky banner attaches its view to the activity's content frame at once.
        assertSame(content, view.getParent());

        aatkit.aatkitRemovePlacementFromView("b50");
        assertNull(view.getParent());
        aatkit.aatkitAddPlacementToView("b50");
        assertSame(content, view.getParent());
        aatkit.aatkitSetPlacementAlignment("b50", 5);
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, params(view).gravity);
        // A negative offset goes to the opposite side's margin as its absolute value. Here x 10
        // gives leftMargin 10 and y -20 gives bottomMargin 20; in the next call x -3 gives
        // rightMargin 3.
        aatkit.aatkitSetPlacementAlignmentWithOffset("b50", 0, 10, -20);
        assertEquals(Gravity.TOP | Gravity.LEFT, params(view).gravity);
        assertEquals(10, params(view).leftMargin);
        assertEquals(20, params(view).bottomMargin);
        aatkit.aatkitSetPlacementAlignmentWithOffsetInPixels("b50", 1, -3, 4);
        assertEquals(3, params(view).rightMargin);
        assertEquals(4, params(view).topMargin);
        // The pixel variant measures y from the bottom (bottom-left gravity, bottomMargin 7),
        // while the plain variant below puts the same 7 into topMargin.
        aatkit.aatkitSetPlacementPositionInPixels("b50", 5, 7);
        assertEquals(Gravity.BOTTOM | Gravity.LEFT, params(view).gravity);
        assertEquals(7, params(view).bottomMargin);
        aatkit.aatkitSetPlacementPosition("b50", 5, 7);
        assertEquals(7, params(view).topMargin);

        // Position 1 in the options JSON maps to BOTTOM.
        aatkit.aatkitSetCollapsibleBannerOptions("b50", "{MinDelayInSeconds: 5, Position: 1}");
        assertEquals(CollapsibleBannerOptions.CollapsiblePosition.BOTTOM, banner.collapsibleBannerOptions.position);
        aatkit.aatkitEnableCreativeHistory("b50", 4);
        aatkit.aatkitEnableCreativeHistory("multi", 2);
        assertEquals(4, banner.creativeHistorySize);
        assertEquals(2, ((BannerPlacement) AATKit.placements.get("multi")).creativeHistorySize);

        // The position is set before any ad has loaded, yet the layout that the reload stores in
        // loadedMultiSizeBanners still carries leftMargin 3.
        aatkit.aatkitSetMultiSizePosition("multi", 3, 4);
        aatkit.aatkitAddPlacementToView("multi");
        aatkit.aatkitReloadPlacement("multi");
        assertTrue(events().contains("onHaveAdWithBannerView multi"));
        BannerPlacementLayout layout = aatkit.loadedMultiSizeBanners.get("multi");
        assertEquals(3, params(layout).leftMargin);
        // Adding the multi-size placement again after its load leaves its layout in the content
        // frame.
        aatkit.aatkitAddPlacementToView("multi");
        assertSame(content, layout.getParent());
        aatkit.aatkitSetMultiSizeAlignmentWithOffset("multi", 4, 0, -6);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params(layout).gravity);
        assertEquals(6, params(layout).bottomMargin);
        aatkit.aatkitSetMultiSizeAlignment("multi", 2);
        assertEquals(Gravity.TOP | Gravity.RIGHT, params(layout).gravity);

        // On a large landscape screen the auto code 10 answers like code 1, 1536x180.
        RuntimeEnvironment.setQualifiers("+sw800dp-w1280dp-h800dp-land");
        assertEquals("1536x180", aatkit.aatkitCreatePlacement("tablet", 10));
    }

    @Test
    public void contentGravityFromUnitysThreadKeepsBannersLaidOut() throws Exception {
        init("{}");
        aatkit.aatkitCreatePlacement("b", 8);
        StickyBannerPlacement banner = (StickyBannerPlacement) AATKit.placements.get("b");
        // laid out, so that a layout request goes up to the window
        shadowOf(Looper.getMainLooper()).idle();
        // These calls come from a separate thread, as they would from Unity's. After the looper
        // runs, the later value 9 ends as CENTER, the banner sits at x 5, and the placement
        // created afterwards still gets a height.
        Thread unity = new Thread(() -> {
            aatkit.aatkitSetPlacementContentGravity("b", 2);
            aatkit.aatkitSetPlacementContentGravity("b", 9);
        });
        unity.start();
        unity.join();
        aatkit.aatkitSetPlacementPositionInPixels("b", 5, 7);
        aatkit.aatkitCreatePlacement("c", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Gravity.CENTER, params(banner.layout.content).gravity);
        assertEquals(5, banner.layout.getLeft());
        assertTrue(((StickyBannerPlacement) AATKit.placements.get("c")).layout.getHeight() > 0);
    }

    @Test
    public void removedBannerStopsReloadingUntilAddedAgain() {
        init("{}");
        aatkit.aatkitCreatePlacement("b", 0);
        aatkit.aatkitStartPlacementAutoReload("b");
        events();
        // A removed banner reports nothing even after 61 seconds of looper time. Adding it back
        // yields one onHaveAd straight away.
        aatkit.aatkitRemovePlacementFromView("b");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(events().isEmpty());
        aatkit.aatkitAddPlacementToView("b");
        assertEquals(Arrays.asList("onHaveAd b"), events());
    }

    @Test
    public void placementsLoadOnReloadAndAutoReload() {
        init("{}");
        aatkit.aatkitCreatePlacement("b", 0);
        assertFalse(aatkit.aatkitHasAdForPlacement("b"));
        // A plain reload right after the first is refused, while the forced variant goes through,
        // giving two onHaveAd messages.
        assertTrue(aatkit.aatkitReloadPlacement("b"));
        assertFalse(aatkit.aatkitReloadPlacement("b"));
        assertTrue(aatkit.aatkitReloadPlacementForced("b", true));
        assertEquals(Arrays.asList("onHaveAd b", "onHaveAd b"), events());
        assertTrue(aatkit.aatkitHasAdForPlacement("b"));
        assertFalse(aatkit.aatkitReloadPlacement("unknown"));

        Placement banner = AATKit.placements.get("b");
        aatkit.aatkitStartPlacementAutoReload("b");
        // Starting autoreload loads at once. With the interval set to 10 seconds, advancing 10
        // seconds loads exactly once more.
        aatkit.aatkitSetPlacementAutoreloadInterval("b", 10);
        assertEquals(Arrays.asList("onHaveAd b"), events());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Arrays.asList("onHaveAd b"), events());
        aatkit.aatkitStartPlacementAutoReloadWithSeconds("b", 20);
        assertEquals(20, banner.autoReloadInterval);
        aatkit.aatkitStopPlacementAutoReload("b");
        assertFalse(banner.autoReload);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(events().isEmpty());

        // With every network code from 0 to 28 disabled, the reload can only answer onNoAd.
        for (int network = 0; network < 29; network++) {
            aatkit.aatkitSetNetworkEnabled(network, false);
        }
        aatkit.aatkitReloadPlacement("b");
        assertEquals(Arrays.asList("onNoAd b"), events());
    }

    @Test
    public void fullscreenRewardedAndAppOpenPlacementsShowTheirAds() {
        init("{}");
        // The app-open placement has its own create call and sends no onHaveAd on reload, as the
        // expected list shows.
        assertEquals("320x470", aatkit.aatkitCreatePlacement("full", 3));
        aatkit.aatkitCreatePlacement("rewarded", 7);
        aatkit.aatkitCreateAppOpenAdPlacement("open");
        // A created placement without an ad gives {}, and a loaded rewarded ad gives price,
        // currency and precision. Before init the answer is empty text instead.
        assertEquals("{}", aatkit.aatkitGetAdInfo("full"));
        assertFalse(aatkit.aatkitShowPlacement("full"));
        aatkit.aatkitReloadPlacement("full");
        aatkit.aatkitReloadPlacement("rewarded");
        aatkit.aatkitReloadPlacement("open");
        assertEquals(Arrays.asList("onHaveAd full", "onHaveAd rewarded"), events());
        assertEquals("{\"Price\":0,\"CurrencyCode\":\"\",\"Precision\":\"\"}", aatkit.aatkitGetAdInfo("rewarded"));

        assertTrue(aatkit.aatkitShowPlacement("rewarded"));
        assertEquals(Arrays.asList("onPauseForAd rewarded"), events());
        // The shown ad is the last child of the content frame; clicking it grants the reward and
        // then resumes the game.
        content.getChildAt(content.getChildCount() - 1).performClick();
        assertEquals(Arrays.asList("onUserEarnedIncentive rewarded", "onResumeAfterAd rewarded"), events());
        assertTrue(aatkit.aatkitShowPlacement("open"));
        // An app-open ad shows once; a second show without reloading fails.
        assertFalse(aatkit.aatkitShowPlacement("open"));

        // Three reload-and-show cycles succeed. After that the frequency cap counts as reached,
        // and a fourth show fails even after reloading.
        for (int show = 0; show < 3; show++) {
            assertFalse(aatkit.aatkitIsFrequencyCapReachedForPlacement("full"));
            aatkit.aatkitReloadPlacement("full");
            events();
            assertTrue(aatkit.aatkitShowPlacement("full"));
        }
        aatkit.aatkitReloadPlacement("full");
        events();
        assertTrue(aatkit.aatkitIsFrequencyCapReachedForPlacement("full"));
        assertFalse(aatkit.aatkitShowPlacement("full"));
    }

    @Test
    public void consentTypesAnswerAndManagedConsentEventsReachUnity() {
        // With consent type 0, init at once asks for the managed consent UI, and before any
        // consent the reload is served by RTB2.
        aatkit.aatkitInit("Ads", "{Consent: {Type: 0, NoConsentNetworkStopSet: [0, 0]}}");
        aatkit.aatkitCreatePlacement("b", 0);
        Placement banner = AATKit.placements.get("b");
        assertEquals(Arrays.asList("OnManagedConsentNeedsUserInterface ", "ObtainedAdRules false"), events());
        assertFalse(aatkit.aatkitIsConsentOptIn());
        aatkit.aatkitReloadPlacement("b");
        events();
        assertEquals(AdNetwork.RTB2, banner.network);

        assertTrue(aatkit.aatkitShowConsentDialogIfNeeded());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("OnManagedConsentCMPFinished Withheld"), events());
        // Once consent is rejected, ShowConsentDialogIfNeeded answers true but opens no new
        // dialog; the OrRejected variant does open one.
        AlertDialog rejected = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(aatkit.aatkitShowConsentDialogIfNeeded());
        assertSame(rejected, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(aatkit.aatkitShowConsentDialogIfNeededOrRejected(0));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("OnManagedConsentCMPFinished Obtained"), events());
        assertTrue(aatkit.aatkitIsConsentOptIn());
        // After opt-in, the same banner is served by ADMOB.
        aatkit.aatkitReloadPlacement("b");
        aatkit.aatkitReloadConsent();
        assertTrue(events().contains("onHaveAd b"));
        assertEquals(AdNetwork.ADMOB, banner.network);
        aatkit.aatkitEditConsentDialog();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Type 1 without account or property id fails both when loading and when asked to show,
        // and each failure reaches Unity with that reason.
        aatkit.aatkitReconfigureUsingConfiguration("{Consent: {Type: 1, SourcePointPropertyName: 'othello'}}");
        assertEquals(Arrays.asList("OnManagedConsentCMPFailedToLoad no account or property id"), events());
        aatkit.aatkitShowConsentDialogIfNeeded();
        assertEquals(Arrays.asList("OnManagedConsentCMPFailedToShow no account or property id"), events());

        // Type 2 builds a SimpleConsent and sends no event; its dialog is titled AppConsent.
        aatkit.aatkitReconfigureUsingConfiguration("{Consent: {Type: 2, AppConsentAppKey: 'key', NonIABConsent: 2}}");
        assertTrue(events().isEmpty());
        assertTrue(AATKit.config.consent instanceof SimpleConsent);
        assertTrue(aatkit.aatkitShowConsentDialogIfNeeded());
        assertEquals("AppConsent", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // Type 4 answers opt-in, yet with these vendor and stop-set lists the reload is still
        // served by RTB2.
        aatkit.aatkitReconfigureUsingConfiguration("{Consent: {Type: 4, ConsentForAddapptr: 0,"
                + " VendorConsentObtainedNetworks: [1], NoConsentNetworkStopSet: [0, 1, 2]}}");
        assertTrue(aatkit.aatkitIsConsentOptIn());
        aatkit.aatkitReloadPlacement("b");
        events();
        assertEquals(AdNetwork.RTB2, banner.network);
    }

    @Test
    public void targetingReachesTheSdkAndThePlacement() throws Exception {
        init("{}");
        aatkit.aatkitCreatePlacement("b", 0);
        Placement banner = AATKit.placements.get("b");
        HashMap<String, List<String>> info = new HashMap<>();
        info.put("game", Arrays.asList("othello"));
        aatkit.aatkitSetTargetingInfo(info);
        aatkit.aatkitSetTargetingInfo("b", info);
        // The map is stored by reference, the same object both globally and on the placement.
        assertSame(info, AATKit.targetingInfo);
        assertSame(info, banner.targetingInfo);
        aatkit.aatkitSetContentTargetingUrl("https://example.org");
        aatkit.aatkitSetContentTargetingUrl("b", "https://example.org/b");
        assertEquals("https://example.org", AATKit.contentTargetingUrl);
        assertEquals("https://example.org/b", banner.contentTargetingUrl);
        aatkit.aatkitSetMultiContentTargetingUrls("b", "{List: ['x', 'y']}");
        // An object without a List key leaves the earlier URLs in place.
        aatkit.aatkitSetMultiContentTargetingUrls("b", "{}");
        assertEquals(Arrays.asList("x", "y"), banner.contentTargetingUrls);

        // Adding codes 8 and 5, then removing 8, leaves only DFP, so code 5 is DFP here.
        aatkit.aatkitAddAdNetworkForKeywordTargeting(8);
        aatkit.aatkitAddAdNetworkForKeywordTargeting(5);
        aatkit.aatkitRemoveAdNetworkForKeywordTargeting(8);
        assertEquals(new java.util.HashSet<>(Arrays.asList(AdNetwork.DFP)), AATKit.keywordTargetingNetworks);

        aatkit.aatkitSetUserTargeting("{UserId: 'u1', Gender: 1, Keywords: ['board']}");
        assertEquals("u1", AATKit.userTargeting.userId);
        assertEquals(AATKitGender.FEMALE, AATKit.userTargeting.gender);
        // Fields missing from the JSON stay null, and gender code 1 is FEMALE.
        assertNull(AATKit.userTargeting.yearOfBirth);
        assertEquals(Arrays.asList("board"), AATKit.userTargeting.keywords);
    }

    @Test
    public void impressionAndStatisticsEventsCarryTheirJson() {
        init("{}");
        aatkit.aatkitCreatePlacement("b", 8);
        aatkit.aatkitSetImpressionListener("b");
        aatkit.aatkitSetNetworkEnabled(0, false);
        aatkit.aatkitReloadPlacement("b");
        // With network 0 disabled, the banner is served by network code 1, named RTB2. Each
        // statistics message carries the placement and network code, and the impression listener
        // adds didCountImpression with size, name and price before onHaveAd.
        String counted = "{\"PlacementName\":\"b\",\"AdNetwork\":1}";
        assertEquals(Arrays.asList("countedMediationCycle b", "countedRequest " + counted, "countedResponse " + counted,
                "countedImpression " + counted, "didCountImpression {\"PlacementName\":\"b\",\"BannerSize\":\"320x50\","
                        + "\"AdNetworkName\":\"RTB2\",\"NetworkKey\":\"\",\"AdNetwork\":1,\"Price\":0,"
                        + "\"CurrencyCode\":\"\",\"Precision\":\"\"}", "onHaveAd b"), events(true));
        ((StickyBannerPlacement) AATKit.placements.get("b")).getPlacementView().performClick();
        assertEquals(Arrays.asList("countedClick " + counted), events(true));
        // Pausing sends the collected reports, one line per impression.
        aatkit.aatkitOnPause();
        assertEquals(Arrays.asList("onReportsSent impression b RTB2\n"), events());
    }

    @Test
    public void pauseAndResumeTakeBannersAwayAndBack() {
        init("{}");
        aatkit.aatkitCreatePlacement("b", 0);
        View view = ((StickyBannerPlacement) AATKit.placements.get("b")).getPlacementView();
        Placement banner = AATKit.placements.get("b");
        aatkit.aatkitAddPlacementToView("b");
        aatkit.aatkitStartPlacementAutoReload("b");
        // Pause removes the banner from the view and stops autoreload; resume puts both back.
        aatkit.aatkitOnPause();
        assertNull(view.getParent());
        assertFalse(banner.autoReload);
        aatkit.aatkitOnResume();
        assertSame(content, view.getParent());
        assertTrue(banner.autoReload);

        // With re-adding turned off, pause leaves the banner in the view.
        aatkit.aatkitSetReAddingPlacementOnResumeEnabled(false);
        aatkit.aatkitOnPause();
        assertSame(content, view.getParent());
        aatkit.aatkitOnResume();

        // After destroy, the bridge refuses reloads and answers null instead of creating
        // placements.
        aatkit.aatkitOnDestroy();
        assertFalse(banner.autoReload);
        assertFalse(aatkit.aatkitReloadPlacement("b"));
        assertNull(aatkit.aatkitCreatePlacement("c", 0));
    }

    @Test
    public void callsBeforeInitAnswerNeutralValues() {
        assertNull(aatkit.aatkitCreatePlacement("b", 0));
        assertFalse(aatkit.aatkitReloadPlacement("b"));
        assertFalse(aatkit.aatkitShowPlacement("b"));
        assertEquals("", aatkit.aatkitGetAdInfo("b"));
        assertFalse(aatkit.aatkitIsConsentOptIn());
    }

    @Test
    public void networkOptionsWithoutIgnoreLeaveTheSdkUninitialised() {
        // Here AdMobOptions lacks its own Ignore key, unlike the first test. Init then stays
        // incomplete, so AATKit reports uninitialised and placements can't be created.
        init("{AdNetworkOptions: {Ignore: false, AdMobOptions: {InlineBannerMaxHeight: 50}}}");
        assertFalse(AATKit.isInitialized());
        assertNull(aatkit.aatkitCreatePlacement("b", 0));
    }

    @Test
    public void unknownSizeCodeCreatesNoPlacement() {
        init("{}");
        // Size code 4 answers 0x0 like the multi-size code, but no placement exists: reloads fail
        // and nothing is added to the content frame.
        assertEquals("0x0", aatkit.aatkitCreatePlacement("x", 4));
        assertFalse(aatkit.aatkitReloadPlacement("x"));
        assertEquals(0, content.getChildCount());
    }
}
