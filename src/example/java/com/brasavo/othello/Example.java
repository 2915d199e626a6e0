/*
 * The example: plays the Unity game's part for the plug-ins, under Robolectric (Android's host
 * here), and prints each message that Unity receives. Start it with `mvn -q -Pexample test`.
 */
package com.brasavo.othello;

import android.app.Activity;
import android.os.Looper;

import com.brasavo.rtgmanager.RTGWrapper;
import com.squareup.picasso.PicassoProvider;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void game() throws Exception {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // what Picasso's manifest entry does in the app
        Robolectric.setupContentProvider(PicassoProvider.class);

        System.out.println("== review bridge (no Play Store on this machine)");
        RTGWrapper.instance().RequestReviewInfo(true, "", "");
        RTGWrapper.instance().LaunchPreCachedReviewFlow(true, "", "");
        RTGWrapper.instance().LaunchReviewFlow(true, "ReviewHandler", "OnReview");
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== data and errors");
        DataExample.run(UnityPlayer.currentActivity);
        SmartyExample.run(UnityPlayer.currentActivity);
        MatchMakingExample.run(UnityPlayer.currentActivity);
        BuddiesExample.run();
        ProfileExample.run(UnityPlayer.currentActivity);
        LeaderboardExample.run();
        AdsExample.play();
        GameExample.run(UnityPlayer.currentActivity);
        UnityCallbacksExample.run();
    }
}
