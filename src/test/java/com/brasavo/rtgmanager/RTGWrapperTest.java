/*
 * Checks under Robolectric that each review call of RTGWrapper answers Unity with one JSON message
 * holding a result flag and a text. The message goes to the given game object and method, or to
 * AndroidRTGCallback and a default method when those are empty. Each test starts with no recorded
 * messages and drains the main Looper before reading the reply, because the answers are posted
 * there.
 */
package com.brasavo.rtgmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.play.core.review.testing.FakeReviewManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RTGWrapperTest {
    private RTGWrapper wrapper;

    @Before
    public void setUp() {
        UnityPlayer.messages.clear();
        // Unity's current activity is set before the wrapper is built, and the fake manager in the
        // first test is built from it too.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        wrapper = new RTGWrapper();
    }

    private JSONObject lastMessage(String object, String method) throws Exception {
        // Runs the posted answers first. Exactly one message must have come, and it is removed so
        // the next call starts from an empty list.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, UnityPlayer.messages.size());
        String[] message = UnityPlayer.messages.remove(0);
        assertArrayEquals(new String[]{object, method}, new String[]{message[0], message[1]});
        return new JSONObject(message[2]);
    }

    @Test
    public void fakeStoreRequestsInfoThenLaunchesCachedAndWholeFlow() throws Exception {
        wrapper.manager = new FakeReviewManager(UnityPlayer.currentActivity);
        wrapper.RequestReviewInfo(true, "", "");
        JSONObject info = lastMessage("AndroidRTGCallback", "RequestReviewInfoCallback");
        assertEquals("true", info.getString("result_bool"));
        assertEquals("taskRequest isSuccessful: true", info.getString("msg_string"));

        wrapper.LaunchPreCachedReviewFlow(true, "Game", "OnLaunch");
        assertEquals("taskLaunch isSuccessful: true", lastMessage("Game", "OnLaunch").getString("msg_string"));

        wrapper.LaunchReviewFlow(true, "", "");
        assertEquals("true", lastMessage("AndroidRTGCallback", "LaunchReviewInfoCallback").getString("result_bool"));

        // With false as the first argument no message comes back at all, so after draining the
        // Looper the list must stay empty.
        wrapper.LaunchReviewFlow(false, "", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void withoutPlayStoreTheRealManagerReportsFailure() throws Exception {
        // No fake manager is set here, so the wrapper's own manager is used, and its request fails
        // in the test environment.
        wrapper.RequestReviewInfo(true, "Game", "OnInfo");
        JSONObject info = lastMessage("Game", "OnInfo");
        assertEquals("false", info.getString("result_bool"));
    }

    @Test
    public void preCachedFlowWithoutInfoReportsNullInfo() throws Exception {
        // No info was requested first, so the cached flow has nothing to launch.
        wrapper.LaunchPreCachedReviewFlow(true, "", "");
        JSONObject result = lastMessage("AndroidRTGCallback", "LaunchReviewInfoCallback");
        assertEquals("false", result.getString("result_bool"));
        assertEquals("ReviewInfo is null!", result.getString("msg_string"));
    }
}
