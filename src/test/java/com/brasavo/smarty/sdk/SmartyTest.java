/*
 * Tests the connection, autoreconnect, autologin, account requests, profile variables, keep-alive
 * pong and admin messages of the client obtained from SmartyProvider. A single Calls recorder is
 * added as connection and authentication listener in start and passed as the callback to each
 * request. Each test asserts by awaiting the recorder's "name detail" strings. tearDown kills the
 * client and ends the app through Players before stopping the server, so a later start gets a new
 * instance.
 */
package com.brasavo.smarty.sdk;

import static com.brasavo.smarty.sdk.Players.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sfs2x.client.entities.SFSUser;

/**
 * Smarty as SmartyProvider starts it, against the stand-in server on a free port that the
 * manifest setting is pointed at. Smarty is started here, not by
 * Players, to hear its first connection and login, and started anew as the app is.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartyTest {
    private Players players;
    private Smarty smarty;
    /**
     * JUnit builds a new test object for each test, so this recorder starts empty every time.
     */
    private final Calls calls = new Calls();

    @Before
    public void setUp() throws Exception {
        players = new Players();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        stopSmarty();
        players.server.stop();
    }

    /** Starts Smarty as the game does and waits for its autologin. */
    private Smarty start() {
        smarty = SmartyProvider.getInstance().getSmarty();
        // The listeners are added right after the instance is obtained; the first test expects
        // exactly "connection" then "login", so both events arrive after this point.
        smarty.addConnectionListener(calls);
        smarty.addAuthenticationListener(calls);
        // No login is called here: the client's autologin signs it in, and start only waits for
        // that.
        await(() -> smarty.isAuthenticated());
        return smarty;
    }

    /** Ends this run of the app: its Smarty goes away with the connection. */
    private void stopSmarty() throws ReflectiveOperationException {
        if (smarty != null) {
            // The kill runs only when a client was started, while endApp always runs, so each test
            // ends the app the same way.
            Players.kill(smarty);
        }
        Players.endApp();
    }

    private void awaitCall(String call) {
        // Polls the synchronized list, since listener callbacks may add to it while the test
        // thread reads.
        await(() -> calls.list.contains(call));
    }

    @Test
    public void startConnectsAndReconnectsWhileInForeground() {
        start();
        assertEquals(List.of("connection", "login"), calls.list);

        // Stopping the server yields a lost connection followed by a failed reconnection attempt.
        players.server.stop();
        awaitCall("connectionLost");
        awaitCall("connectionFailed");
        // With the server back, autoreconnect and autologin sign the client in again without any
        // call from the test.
        players.startServer();
        await(() -> smarty.isAuthenticated());

        // Autoreconnect is off so the disconnect stays; turning it on again at the next step is
        // enough to reconnect and log in.
        smarty.setAutoreconnectEnabled(false);
        smarty.disconnect();
        await(() -> !smarty.isConnected());
        smarty.setAutoreconnectEnabled(true);
        await(() -> smarty.isAuthenticated());

        // The app is put into the background. The list is cleared after that, so only events from
        // the killed connection are counted.
        players.unityController.pause().stop();
        calls.list.clear();
        smarty.killConnection();
        awaitCall("connectionLost");
        // Waits until the clock is 15000 ms past now; over that span the list must hold only the
        // loss, with no reconnection attempt while backgrounded.
        long later = SystemClock.uptimeMillis() + 15000;
        await(() -> SystemClock.uptimeMillis() > later);
        assertEquals(List.of("connectionLost"), calls.list);
        // Restarting the app's controller brings the client back and it signs in again.
        players.unityController.start();
        await(() -> smarty.isAuthenticated());
    }

    @Test
    public void newInstallRegistersNextStartLogsInForgottenAccountRegistersAgain() throws Exception {
        start();
        String name = smarty.getMySelf().getName();
        String password = smarty.getUserAccountManager().getPassword();
        // A freshly registered account reports its generated password as open.
        assertTrue(smarty.getUserAccountManager().isPasswordOpen());

        stopSmarty();
        // The second start reuses the stored account: same name, and no authentication error.
        start();
        assertEquals(name, smarty.getMySelf().getName());
        assertNull(smarty.getAuthenticationError());

        // a new server knows no accounts
        players.server.stop();
        players.startServer();
        // The new server rejects the stored name with auth.user_name_not_recognized. The client
        // then registers again, so it is authenticated with a new generated password.
        awaitCall("loginError auth.user_name_not_recognized");
        await(() -> smarty.isAuthenticated());
        // The error from the failed login is still reported after the later successful
        // registration.
        assertEquals("auth.user_name_not_recognized", smarty.getAuthenticationError().getId());
        assertNotEquals(password, smarty.getUserAccountManager().getPassword());
    }

    @Test
    public void loginErrorsThenLoginAndLogout() {
        start();
        UserAccountManager accounts = smarty.getUserAccountManager();
        String name = smarty.getMySelf().getName();
        String password = accounts.getPassword();
        // Autologin is off so the logout is not followed by an automatic login that would break
        // the assertions below.
        smarty.setAutologinEnabled(false);
        // Passing calls as the logout callback records "logoutSuccess", while its authentication
        // listener role records "logout".
        accounts.logout(calls);
        awaitCall("logoutSuccess");
        assertTrue(calls.list.contains("logout"));
        assertFalse(smarty.isAuthenticated());

        accounts.login(name, "wrong password", smarty.getZoneName(), calls);
        // A failed login is reported twice: to the request's callback as loginFailed and to the
        // authentication listener as loginError. It is also kept as the client's authentication
        // error.
        awaitCall("loginFailed auth.wrong_password_for_user");
        assertTrue(calls.list.contains("loginError auth.wrong_password_for_user"));
        assertEquals("auth.wrong_password_for_user", smarty.getAuthenticationError().getId());
        accounts.login(name + "x", password, smarty.getZoneName(), calls);
        awaitCall("loginFailed auth.user_name_not_recognized");

        // A login with the typed password leaves isPasswordOpen false, unlike the generated
        // password after registration.
        accounts.login(name, password, smarty.getZoneName(), calls);
        awaitCall("loginSuccess " + name);
        assertTrue(smarty.isAuthenticated());
        assertFalse(accounts.isPasswordOpen());
    }

    @Test
    public void accountChangesPasswordAndNameThenIsDeleted() throws Exception {
        String takenName = start().getMySelf().getName();
        stopSmarty();
        // Clearing the "smarty" preferences forgets the stored account, so the next start
        // registers a second account and the first account's name counts as taken.
        players.unity.getSharedPreferences("smarty", Context.MODE_PRIVATE).edit().clear().commit();
        start();
        UserAccountManager accounts = smarty.getUserAccountManager();

        accounts.changePassword("wrong password", "secret1", calls);
        awaitCall("passwordChangeFailed auth.old_password_is_invalid");
        // The generated password from getPassword is the correct old password.
        accounts.changePassword(accounts.getPassword(), "secret1", calls);
        awaitCall("passwordChanged");
        assertFalse(accounts.isPasswordOpen());

        // The name change takes the password too, which by now is the new one.
        accounts.changeUserName(takenName, "secret1", calls);
        awaitCall("nameChangeFailed user.name.already_taken");
        accounts.changeUserName("Othello1", "secret1", calls);
        awaitCall("nameChanged Othello1");

        // Deleting the account also disconnects the client and clears its stored password.
        accounts.deleteAccount(calls);
        awaitCall("deleted");
        await(() -> !smarty.isConnected());
        assertNull(accounts.getPassword());
    }

    @Test
    public void profileIsReadAndSetOnlyForKnownVariablesOfMyself() {
        start();
        UserProfile profile = smarty.getMySelf().getProfile();
        assertEquals(8, profile.getSize());
        profile.addUpdateListener(calls);

        // setStringVariable returns a pending result; its finish listener records the result, here
        // the new city, or the error id.
        profile.setStringVariable(UserProfile.VARIABLE_NAME_CITY, "Bratislava").setOnFinishListener(calls);
        awaitCall("finish Bratislava");
        assertTrue(calls.list.contains("profileUpdate"));
        assertEquals("Bratislava", profile.getCity());

        // A non-numeric value for the year of birth finishes with
        // user_profile.variable.invalid_type.
        profile.setStringVariable(UserProfile.VARIABLE_NAME_YEAR_OF_BIRTH, "old").setOnFinishListener(calls);
        awaitCall("finish user_profile.variable.invalid_type");

        profile.setIntVariable("Nickname", 1).setOnFinishListener(calls);
        awaitCall("finish user_profile.variable.unknown");
        // A User with a different id that carries a copy of this profile: setting a variable on a
        // profile other than myself finishes with smarty.error.
        User other = new User(smarty, new SFSUser(smarty.getMySelf().getId() + 1, "other", false),
                profile.toSFSProfile());
        other.getProfile().setStringVariable(UserProfile.VARIABLE_NAME_CITY, "Nitra").setOnFinishListener(calls);
        awaitCall("finish smarty.error");
    }

    @Test
    public void pendingRequestsFailOnConnectionLossKeepAliveAndAdminMessage() {
        start();
        // One pong after start; five idle minutes on the main looper bring the keep-alive round
        // that makes it two.
        await(() -> players.server.pongCount() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        await(() -> players.server.pongCount() == 2);

        smarty.addAdminMessageListener(calls);
        players.server.sendAdminMessage("Server restarts at noon");
        awaitCall("admin Server restarts at noon");

        // the server answers no pong
        Request request = new Request("pong");
        request.setResponseHandler(calls);
        smarty.getRequestSender().sendRequest(request);
        // Killing the connection while the request waits fails it through its response handler
        // with connection.error.
        smarty.killConnection();
        awaitCall("response connection.error");
    }

    /** Records what the listeners hear, as "name detail" strings. */
    private static class Calls implements ConnectionListener, AuthenticationListener, AdminMessageListener,
            LoginRequest.OnLoginListener, LogoutRequest.OnLogoutListener,
            ChangePasswordRequest.OnPasswordChangeListener, UserNameChangeRequest.OnUserNameChangeListener,
            DeleteAccountRequest.OnDeleteAccountListener, ResponseHandler, UserProfile.UpdateListener,
            PendingResult.OnFinishListener {
        /**
         * Synchronized because listener callbacks and the test thread both use the list.
         */
        final List<String> list = Collections.synchronizedList(new ArrayList<>());

        public void onConnection(Smarty smarty) { list.add("connection"); }
        public void onConnectionFailed(Smarty smarty) { list.add("connectionFailed"); }
        public void onConnectionLost(Smarty smarty) { list.add("connectionLost"); }
        public void onLogin(Smarty smarty) { list.add("login"); }
        public void onLoginError(Smarty smarty, Error error) { list.add("loginError " + error.getId()); }
        public void onLogout(Smarty smarty) { list.add("logout"); }
        public void onAdminMessage(Smarty smarty, String message) { list.add("admin " + message); }
        public void onLoginSuccess(String userName) { list.add("loginSuccess " + userName); }
        public void onLoginFailed(Error error) { list.add("loginFailed " + error.getId()); }
        public void onLogoutSuccess() { list.add("logoutSuccess"); }
        public void onLogoutFailed() { list.add("logoutFailed"); }
        public void onPasswordChangeSuccess() { list.add("passwordChanged"); }
        public void onPasswordChnageFailed(Error error) { list.add("passwordChangeFailed " + error.getId()); }
        public void onUserNameChangeSuccess(String userName) { list.add("nameChanged " + userName); }
        public void onUserNameChnageFailed(Error error) { list.add("nameChangeFailed " + error.getId()); }
        public void onDeleteAccountSuccess() { list.add("deleted"); }
        public void onDeleteAccountFailed(Error error) { list.add("deleteFailed " + error.getId()); }
        public void onUpdate(UserProfile profile) { list.add("profileUpdate"); }

        public void onResponse(Request request, Response response) {
            // A response without an error is recorded as "response ok".
            list.add("response " + (response.getError() != null ? response.getError().getId() : "ok"));
        }

        public void onFinish(Object result, Error error) {
            // Without an error the result itself is recorded, so a city value shows as "finish
            // Bratislava".
            list.add("finish " + (error != null ? error.getId() : result));
        }
    }
}
