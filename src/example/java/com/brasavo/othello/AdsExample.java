/*
 * The game's part for ads in the example: it starts the ads bridge with a JSON configuration,
 * creates a banner and a fullscreen placement, puts the banner in the view, loads both and shows
 * the fullscreen ad. The ad SDK is a stand-in (stubs/), so the ads are plain boxes.
 */
package com.brasavo.othello;

import android.os.Looper;

import com.taltator.addapptr.AATKitActivity;

import org.robolectric.Shadows;

public class AdsExample {
    public static void play() {
        System.out.println("== ads bridge (the ad SDK is a stand-in)");
        AATKitActivity ads = AATKitActivity.instance();
        ads.aatkitInit("AdsHandler", "{\"InitialRules\": \"{}\", \"UseGeoLocation\": false,"
                + " \"Consent\": {\"Type\": 3, \"NonIABConsent\": 0}}");
        System.out.println("version " + ads.aatkitGetVersion());
        System.out.println("banner size " + ads.aatkitCreatePlacement("BoardBanner", 8));
        System.out.println("fullscreen size " + ads.aatkitCreatePlacement("GameOver", 3));
        ads.aatkitAddPlacementToView("BoardBanner");
        ads.aatkitSetPlacementAlignment("BoardBanner", 4);
        ads.aatkitReloadPlacement("BoardBanner");
        ads.aatkitReloadPlacement("GameOver");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        System.out.println("fullscreen shown: " + ads.aatkitShowPlacement("GameOver"));
        System.out.println(ads.aatkitGetDebugInfo());
        ads.aatkitOnPause();
    }
}
