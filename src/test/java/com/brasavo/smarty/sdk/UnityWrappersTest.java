/*
 * Checks each family of *Unity listener wrappers. Each wrapper is built with a number and a
 * Delegate and registered on the provider's client, and the test then makes the SDK produce the
 * event. Every Delegate appends [name, arguments...] to the shared calls list, so a test waits for
 * an exact entry with awaitCall or reads the list by position. gameCalls records players.game(),
 * yet it awaits events caused by calls on smarty, so both refer to the same client. bob is created
 * only where a test needs a second player. The last test checks that a wrapper's number decides
 * whether it is found and removed.
 */
package com.brasavo.smarty.sdk;

import static com.brasavo.smarty.sdk.Players.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackO;
import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOO;
import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOOO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The *Unity wrappers, registered as the game registers them, calling the game's delegates when
 * the real SDK, against the stand-in server, has the event; one test a family.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityWrappersTest {
    private Players players;
    private Smarty smarty;
    private Smarty bob;
    private Players.Calls gameCalls;
    private Players.Calls bobCalls;
    /** Each delegate call as [name, arguments...]. */
    private final List<List<Object>> calls = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        players = new Players();
        smarty = SmartyProvider.getInstance().getSmarty();
    }

    @After
    public void tearDown() throws Exception {
        players.stop();
    }

    private void awaitCall(Object... call) {
        // List equality compares element by element, so an entry matches when its name and each
        // argument equal the given ones.
        await(() -> calls.contains(Arrays.asList(call)));
    }

    /** The game's delegate: records its name and the arguments of each call. */
    private Delegate delegate(String name) {
        return new Delegate(name);
    }

    /**
     * One class serves all three callback arities, so any wrapper can be given a Delegate whatever
     * the argument count of its event.
     */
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
        // At first only the connection wrapper fires. Stopping the server fires the lost and then
        // the failed wrapper, each with the client itself.
        awaitCall("connection", smarty);
        players.server.stop();
        awaitCall("lost", smarty);
        awaitCall("failed", smarty);
        // Exactly three entries, so no wrapper fired more than once.
        assertEquals(3, calls.size());
    }

    @Test
    public void authenticationWrappersCallTheirDelegatesWithSmartyAndTheError() {
        smarty.addAuthenticationListener(new AuthenticationListenerOnLoginUnity(1, delegate("login")));
        smarty.addAuthenticationListener(new AuthenticationListenerOnLoginErrorUnity(2, delegate("loginError")));
        smarty.addAuthenticationListener(new AuthenticationListenerOnLogoutUnity(3, delegate("logout")));
        String name = players.game().getMySelf().getName();
        awaitCall("login", smarty);
        // Autologin is off so the logout is not followed by a login; the wrong-password attempt
        // then makes the third call.
        smarty.setAutologinEnabled(false);
        UserAccountManager accounts = smarty.getUserAccountManager();
        accounts.logout(null);
        awaitCall("logout", smarty);
        accounts.login(name, "wrong", smarty.getZoneName(), null);
        await(() -> calls.size() == 3);
        // The error delegate gets the client and the very Error that getAuthenticationError then
        // reports.
        assertEquals(Arrays.asList("loginError", smarty, smarty.getAuthenticationError()), calls.get(2));
        assertEquals("auth.wrong_password_for_user", smarty.getAuthenticationError().getId());
    }

    @Test
    public void profileWrapperCallsItsDelegateWithTheProfile() {
        UserProfile profile = players.game().getMySelf().getProfile();
        profile.addUpdateListener(new UserProfileUpdateListenerOnUpdateUnity(1, delegate("update")));
        // No finish listener is needed: the update wrapper hears the change and gets the profile.
        profile.setStringVariable(UserProfile.VARIABLE_NAME_CITY, "Bratislava");
        awaitCall("update", profile);
        assertEquals("Bratislava", profile.getCity());
    }

    @Test
    public void buddyWrappersCallTheirDelegatesWithTheManagerAndStateOrTheBuddy() {
        BuddyManager buddies = smarty.getBuddyManager();
        buddies.addStateListener(new BuddyManagerStateListenerOnStateEnterUnity(1, delegate("enter")));
        buddies.addStateListener(new BuddyManagerStateListenerOnStateExitUnity(2, delegate("exit")));
        players.game();
        // Both wrappers were registered before the game client got ready, so leaving INITIALIZING
        // and entering READY are both heard.
        awaitCall("enter", buddies, BuddyManager.State.READY);
        assertTrue(calls.contains(Arrays.asList("exit", buddies, BuddyManager.State.INITIALIZING)));

        Smarty bob = players.other("bob");
        String bobName = bob.getMySelf().getName();
        buddies.addBuddy(bobName);
        await(() -> buddies.getBuddyByName(bobName) != null);
        Buddy buddy = buddies.getBuddyByName(bobName);
        buddy.addBlockStateListener(new BuddyBlockStateListenerOnBuddyBlockStateChangedUnity(4, delegate("block")));
        buddy.addDataUpdateListener(new BuddyDataUpdateListenerOnBuddyDataUpdateUnity(5, delegate("data")));
        // A change to bob's own display name reaches the game client as a data update of its buddy
        // object for bob.
        bob.getMySelf().getProfile().setStringVariable(UserProfile.VARIABLE_NAME_DISPLAY_NAME, "Bobby");
        awaitCall("data", buddy);
        buddy.setBlocked(true);
        awaitCall("block", buddy);
        // The online listener is added only once the buddy is online, so the one transition it
        // hears is the offline one caused by the kill.
        await(buddy::isOnline);
        buddy.addOnlineStateListener(new BuddyOnlineStateListenerOnBuddyOnlineStateChangedUnity(3, delegate("online")));
        Players.kill(bob);
        awaitCall("online", buddy);
        assertFalse(buddy.isOnline());
    }

    /** The game's player opens a lobby with a password; returns it. */
    private Room openLobby() {
        gameCalls = new Players.Calls(players.game());
        smarty.getRoomManager().createAndJoinLobbyRoom("lobby", "secret", new GameSettings(new Data()));
        gameCalls.await("join LobbyRoom 1");
        return gameCalls.room;
    }

    /** Bob joins the lobby; the server moves both players to a game room. */
    private void bobJoins(Room lobby) {
        bob = players.other("bob");
        bobCalls = new Players.Calls(bob);
        // Bob uses the same password the lobby was created with; both recorders must see the game
        // room before bobJoins returns.
        bob.getRoomManager().joinLobbyRoom(lobby.getId(), "secret");
        gameCalls.await("join GameRoom 2");
        bobCalls.await("join GameRoom 2");
    }

    @Test
    public void roomWrappersCallTheirDelegatesWithTheRoomAndTheUser() {
        Room lobby = openLobby();
        // The enter wrapper sits on the lobby, since that is the room bob enters; the exit wrapper
        // goes on the game room, which he leaves.
        lobby.addUserListener(new RoomUserListenerOnUserEnterRoomUnity(1, delegate("enter")));
        bobJoins(lobby);
        awaitCall("enter", lobby, bob.getMySelf());
        Room gameRoom = gameCalls.room;
        gameRoom.addUserListener(new RoomUserListenerOnUserExitRoomUnity(2, delegate("exit")));
        bob.getRoomManager().leaveRoom(bobCalls.room);
        awaitCall("exit", gameRoom, bob.getMySelf());
        // Two entries: only the two awaited transitions were heard.
        assertEquals(2, calls.size());
    }

    @Test
    public void gameRoomWrappersCallTheirDelegatesWithTheRoomTheUserAndTheMessage() {
        bobJoins(openLobby());
        GameRoom room = (GameRoom) gameCalls.room;
        GameRoom bobRoom = (GameRoom) bobCalls.room;
        room.addStateListener(new GameRoomStateListenerOnStateChangeUnity(1, delegate("state")));
        room.addUserResourcesLoadedListener(
                new GameRoomUserResourcesLoadedListenerOnUserResourcesLoadedUnity(2, delegate("loaded")));
        // Bob marks his own resources loaded; the game's room hears it with bob's user.
        bobRoom.setMyResourcesLoaded();
        awaitCall("loaded", room, bob.getMySelf());
        Players.play(room, bobRoom);
        awaitCall("state", room);

        // The message delegate gets the room, the message Data and the sender, in that order,
        // which the indices 1, 3 and 2 below read.
        room.addMessageListener(new GameRoomMessageListenerOnMessageUnity(3, delegate("message")));
        Data move = new Data();
        move.putString("move", "d3");
        bobRoom.sendMessage(move);
        // Waits until the newest entry comes from the message delegate, since its arguments are
        // checked by position.
        await(() -> calls.get(calls.size() - 1).get(0).equals("message"));
        List<Object> message = calls.get(calls.size() - 1);
        assertEquals(Arrays.asList(room, bob.getMySelf()), Arrays.asList(message.get(1), message.get(3)));
        assertEquals("d3", ((Data) message.get(2)).getString("move"));
    }

    @Test
    public void aWrapperIsFoundAndRemovedByItselfAndByALaterOneWithTheSameNumber() {
        ConnectionListener registered = new ConnectionListenerOnConnectionUnity(7, delegate("a"));
        smarty.addConnectionListener(registered);
        assertTrue(smarty.containsConnectionListener(registered));
        smarty.removeConnectionListener(registered);
        assertFalse(smarty.containsConnectionListener(registered));

        smarty.addConnectionListener(registered);
        // A wrapper with another number is not found, even with a delegate of the same name.
        assertFalse(smarty.containsConnectionListener(new ConnectionListenerOnConnectionUnity(8, delegate("a"))));
        // Another wrapper with number 7 and a different delegate removes the registered one, so
        // the number decides the match.
        smarty.removeConnectionListener(new ConnectionListenerOnConnectionUnity(7, delegate("b")));
        assertFalse(smarty.containsConnectionListener(registered));
        players.game();
        // After removal the client connects and signs in without any delegate being called.
        assertTrue(calls.isEmpty());
    }
}
