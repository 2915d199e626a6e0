/*
 * Runs two signed-in clients from Players through a password-protected lobby that moves its
 * players to a game room, and through invitations that are accepted, refused, or dropped when the
 * invitee signs out. Each client has a Players.Calls recorder. The tests wait for exact recorded
 * strings such as "join LobbyRoom 1" rather than on timing, and read the latest room or received
 * invitation back from that recorder. setUp builds both clients before each test, and tearDown
 * stops them through Players.
 */
package com.brasavo.smarty.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Two players, each its own Smarty, meeting in rooms and inviting each other through the stand-in
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomsAndInvitationsTest {
    private Players players;
    private Smarty alice;
    private Smarty bob;
    private Players.Calls aliceCalls;
    private Players.Calls bobCalls;

    @Before
    public void setUp() throws Exception {
        players = new Players();
        alice = players.other("alice");
        bob = players.other("bob");
        // The recorders are made before any room or invitation request, so the strings the tests
        // await are recorded from the first event on.
        aliceCalls = new Players.Calls(alice);
        bobCalls = new Players.Calls(bob);
    }

    @After
    public void tearDown() throws Exception {
        players.stop();
    }

    @Test
    public void lobbyIsCreatedJoinedByPasswordThenItsPlayersMoveToAGameRoom() {

        alice.getRoomManager().createAndJoinLobbyRoom("lobby", "secret", new GameSettings(new Data()));
        // Blocks until alice's recorder holds this exact string; after it, aliceCalls.room is the
        // lobby whose id bob uses below.
        aliceCalls.await("join LobbyRoom 1");
        int lobbyId = aliceCalls.room.getId();
        // With the wrong password the join is refused with the error id smartfox.error, and bob
        // does not enter the lobby.
        bob.getRoomManager().joinLobbyRoom(lobbyId, "wrong");
        bobCalls.await("joinError smartfox.error");

        bob.getRoomManager().joinLobbyRoom(lobbyId, "secret");
        // With the right password bob's recorder sees a GameRoom join rather than the lobby, so a
        // successful join moves the players on.
        bobCalls.await("join GameRoom 2");
        aliceCalls.await("leave LobbyRoom");
        // The full, ordered list: bob's entry into the lobby comes before the move, and alice
        // leaves the lobby only after joining the game room.
        assertEquals(Arrays.asList("join LobbyRoom 1", "enter " + bob.getMySelf().getName(), "join GameRoom 2",
                "leave LobbyRoom"), aliceCalls.list);
        // The cast holds because the recorder's room is still the game room after the lobby leave.
        GameRoom gameRoom = (GameRoom) aliceCalls.room;
        assertEquals(GameRoom.State.WAITING_FOR_PLAYERS_READY, gameRoom.getState());
        assertTrue(gameRoom.isMeStarts());
        bobCalls.await("leave LobbyRoom");
        // Once both players have gone, bob's room manager no longer finds the lobby by its id.
        assertEquals(null, bob.getRoomManager().getRoomById(lobbyId));

        bob.getRoomManager().leaveRoom(bobCalls.room);
        bobCalls.await("leave GameRoom");
        aliceCalls.await("exit " + bob.getMySelf().getName());
        // After bob's exit only alice is left among the game room's joined users.
        assertEquals(1, gameRoom.getJoinedUsers().size());
    }

    @Test
    public void invitationIsAcceptedOrRefusedAndDroppedOnSignOut() {
        InvitationManager invitations = alice.getInvitationManager();
        Data data = new Data();
        data.putString("game", "othello");

        invitations.sendInvitation(Collections.singletonList(bob.getMySelf().getId()), 30, data);
        bobCalls.await("invitation from " + alice.getMySelf().getName());
        // When bob has the invitation, alice has heard exactly one event, the send.
        assertEquals(Collections.singletonList("sent"), aliceCalls.list);
        // The Data built above arrives unchanged in bob's received invitation.
        assertEquals("othello", bobCalls.received.getData().getString("game"));
        bob.getInvitationManager().sendInvitationReply(bobCalls.received,
                new InvitationReply(InvitationReply.Type.ACCEPT, new Data()));
        aliceCalls.await("reply ACCEPT");
        assertTrue(bobCalls.list.contains("answered ACCEPT"));
        // An answered invitation no longer counts among alice's sent ones.
        assertTrue(invitations.getSentInvitations().isEmpty());

        invitations.sendInvitation(Collections.singletonList(bob.getMySelf().getId()), 30, new Data());
        Players.await(() -> bob.getInvitationManager().getReceivedInvitations().size() == 1);
        bob.getInvitationManager().sendInvitationReply(bob.getInvitationManager().getReceivedInvitations().get(0),
                new InvitationReply(InvitationReply.Type.REFUSE, new Data()));
        aliceCalls.await("reply REFUSE");

        invitations.sendInvitation(Collections.singletonList(bob.getMySelf().getId()), 30, new Data());
        Players.await(() -> bob.getInvitationManager().getReceivedInvitations().size() == 1);
        // Autologin is turned off first so the logout leaves bob signed out, which the await below
        // needs.
        bob.setAutologinEnabled(false);
        bob.getUserAccountManager().logout(null);
        Players.await(() -> !bob.isAuthenticated());
        // Signing out empties bob's received invitations.
        assertTrue(bob.getInvitationManager().getReceivedInvitations().isEmpty());
        // signed out, bob sends none
        bob.getInvitationManager().sendInvitation(Collections.singletonList(alice.getMySelf().getId()), 30, new Data());
        assertTrue(bob.getInvitationManager().getSentInvitations().isEmpty());
    }
}
