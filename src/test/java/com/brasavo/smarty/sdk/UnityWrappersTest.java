package com.brasavo.smarty.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackO;
import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOO;
import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOOO;
import com.unity3d.player.UnityPlayer;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;

/**
 * The *Unity wrappers, registered as the game registers them, calling the game's delegates when
 * the real SDK, started against the stand-in server, has the event; one test a family.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityWrappersTest {
    private static final String HOST = "127.0.0.1";

    private int port;
    private GameServer server;
    private Smarty smarty;
    /** Each delegate call as [name, arguments...]. */
    private final List<List<Object>> calls = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = GameServer.start(HOST, port);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putInt("smarty.serverPort", port);
        smarty = SmartyProvider.getInstance().getSmarty();
    }

    @After
    public void tearDown() {
        smarty.setAutoreconnectEnabled(false);
        smarty.setAutologinEnabled(false);
        smarty.killConnection();
        await(() -> !smarty.isConnected());
        SmartyProvider.instance = null;
        server.stop();
    }

    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private void awaitCall(Object... call) {
        await(() -> calls.contains(Arrays.asList(call)));
    }

    /** The game's delegate: records its name and the arguments of each call. */
    private Delegate delegate(String name) {
        return new Delegate(name);
    }

    private class Delegate implements DelegateCallbackO, DelegateCallbackOO, DelegateCallbackOOO {
        final String name;

        Delegate(String name) {
            this.name = name;
        }

        public void call(Object a) { calls.add(Arrays.asList(name, a)); }
        public void call(Object a, Object b) { calls.add(Arrays.asList(name, a, b)); }
        public void call(Object a, Object b, Object c) { calls.add(Arrays.asList(name, a, b, c)); }
    }

    @Test
    public void connectionWrappersCallTheirDelegatesWithSmarty() {
        smarty.addConnectionListener(new ConnectionListenerOnConnectionUnity(1, delegate("connection")));
        smarty.addConnectionListener(new ConnectionListenerOnConnectionLostUnity(2, delegate("lost")));
        smarty.addConnectionListener(new ConnectionListenerOnConnectionFailedUnity(3, delegate("failed")));
        awaitCall("connection", smarty);
        server.stop();
        awaitCall("lost", smarty);
        awaitCall("failed", smarty);
        assertEquals(3, calls.size());
    }

    @Test
    public void authenticationWrappersCallTheirDelegatesWithSmartyAndTheError() {
        smarty.addAuthenticationListener(new AuthenticationListenerOnLoginUnity(1, delegate("login")));
        smarty.addAuthenticationListener(new AuthenticationListenerOnLoginErrorUnity(2, delegate("loginError")));
        smarty.addAuthenticationListener(new AuthenticationListenerOnLogoutUnity(3, delegate("logout")));
        awaitCall("login", smarty);
        // a new server knows no account: autologin fails, then registers again
        server.stop();
        server = GameServer.start(HOST, port);
        await(() -> calls.size() == 3);
        assertEquals(Arrays.asList("loginError", smarty, smarty.getAuthenticationError()), calls.get(1));
        assertEquals("auth.user_name_not_recognized", smarty.getAuthenticationError().getId());
        assertEquals(Arrays.asList("login", smarty), calls.get(2));
        smarty.setAutologinEnabled(false);
        smarty.getUserAccountManager().logout(null);
        awaitCall("logout", smarty);
    }

    @Test
    public void profileWrapperCallsItsDelegateWithTheProfile() {
        await(() -> smarty.isAuthenticated());
        UserProfile profile = smarty.getMySelf().getProfile();
        profile.addUpdateListener(new UserProfileUpdateListenerOnUpdateUnity(1, delegate("update")));
        profile.setStringVariable(UserProfile.VARIABLE_NAME_CITY, "Bratislava");
        awaitCall("update", profile);
        assertEquals("Bratislava", profile.getCity());
    }

    @Test
    public void aWrapperIsFoundAndRemovedByItselfAndByALaterOneWithTheSameNumber() {
        ConnectionListener registered = new ConnectionListenerOnConnectionUnity(7, delegate("a"));
        smarty.addConnectionListener(registered);
        assertTrue(smarty.containsConnectionListener(registered));
        smarty.removeConnectionListener(registered);
        assertFalse(smarty.containsConnectionListener(registered));

        smarty.addConnectionListener(registered);
        assertFalse(smarty.containsConnectionListener(new ConnectionListenerOnConnectionUnity(8, delegate("a"))));
        smarty.removeConnectionListener(new ConnectionListenerOnConnectionUnity(7, delegate("b")));
        assertFalse(smarty.containsConnectionListener(registered));
        await(() -> smarty.isConnected());
        assertTrue(calls.isEmpty());
    }
}
