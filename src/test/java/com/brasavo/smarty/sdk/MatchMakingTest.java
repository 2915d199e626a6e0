/*
 * Drives match making as Unity would. MatchMakingActivityProxy is built from an intent and starts
 * MatchMakingActivity for a result; when that result is handed back, the proxy reports to Unity
 * through UnityPlayer.messages and finishes. Robolectric only records started activities, so
 * startProxy builds the match-making activity by hand from the recorded intent.
 * playAndAwaitGameStarted later feeds the result back with receiveResult. Bob's side runs through
 * the API with his listener calls recorded, while the game's side is read from the screen's list
 * and buttons.
 */
package com.brasavo.smarty.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Unity starts match making through MatchMakingActivityProxy on the game's Smarty and meets Bob,
 * another player with his own Smarty, through the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchMakingTest {
    private Players players;
    private Smarty game;
    private Smarty bob;
    private Players.Calls bobCalls;
    private ActivityController<MatchMakingActivityProxy> proxy;
    /**
     * The launch the proxy asked a result for, kept so its result can be delivered back to the
     * proxy.
     */
    private ShadowActivity.IntentForResult started;
    private ActivityController<MatchMakingActivity> matchMaking;

    @Before
    public void setUp() throws Exception {
        players = new Players();
        game = players.game();
        bob = players.other("bob");
        bobCalls = new Players.Calls(bob);
    }

    @After
    public void tearDown() throws Exception {
        players.stop();
    }

    private void startProxy(Intent intent) {
        proxy = Robolectric.buildActivity(MatchMakingActivityProxy.class, intent).setup();
        // The proxy's launch is popped from the shadow's record, and the activity is then built
        // from the same intent.
        started = shadowOf(proxy.get()).getNextStartedActivityForResult();
        matchMaking = Robolectric.buildActivity(MatchMakingActivity.class, started.intent).setup();
    }

    private String status() {
        ListView list = matchMaking.get().findViewById(R.id.smarty__fragment_match_making__list_players);
        ListAdapter adapter = list.getAdapter();
        // The status text is the last item of the players list, an activity-indicator row.
        return ((TextView) adapter.getView(adapter.getCount() - 1, null, list)
                .findViewById(R.id.smarty__list_item_activity_indicator__text)).getText().toString();
    }

    /** Both players send ready; the game plays after the countdown and Unity hears of it. */
    private void playAndAwaitGameStarted() {
        // "join GameRoom 2" means bob is in a game room together with the game's player.
        bobCalls.await("join GameRoom 2");
        // Play is only clicked once it is enabled. Bob then sends ready through his room.
        Players.await(() -> matchMaking.get().findViewById(R.id.smarty__fragment_match_making__button_play).isEnabled());
        matchMaking.get().findViewById(R.id.smarty__fragment_match_making__button_play).performClick();
        ((GameRoom) bobCalls.room).sendReady();
        // The countdown is seen at "The game starts in 2 s". Each await step advances the looper
        // by 100 ms, so the activity then finishes.
        Players.await(() -> status().equals("The game starts in 2 s"));
        Players.await(() -> matchMaking.get().isFinishing());
        ShadowActivity result = shadowOf(matchMaking.get());
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        // Hands the match-making activity's result to the proxy as Android would. Unity's last
        // message must name the plugin, "GameStarted" and the game room's id, and the proxy must
        // finish.
        shadowOf(proxy.get()).receiveResult(started.intent, result.getResultCode(), result.getResultIntent());
        assertArrayEquals(new String[] {"SmartySDKUnityPlugin", "GameStarted", Integer.toString(bobCalls.room.getId())},
                UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
        assertTrue(proxy.get().isFinishing());
    }

    @Test
    public void createWithInviteeEndsWithGameStarted() {
        startProxy(MatchMakingActivityProxy.intentForCreateAndJoinLobbyAction(players.unity,
                new GameSettings(new Data()), Collections.singletonList(bob.getMySelf().getId())));
        bobCalls.await("invitation from " + game.getMySelf().getName());
        assertEquals("Waiting for the other players…", status());
        // The invitation's data carries the lobby's id and password, which bob uses to join.
        Data lobby = bobCalls.received.getData();
        bob.getRoomManager().joinLobbyRoom(lobby.getInt("lobbyRoomId"), lobby.getString("lobbyRoomPassword"));
        playAndAwaitGameStarted();
    }

    @Test
    public void createWithARandomPlayerEndsWithGameStarted() {
        startProxy(MatchMakingActivityProxy.intentForCreateAndJoinLobbyAction(players.unity,
                new GameSettings(new Data()), null));
        Players.await(() -> status().equals("Searching for a player…"));
        assertEquals(3, matchMaking.get().<ListView>findViewById(R.id.smarty__fragment_match_making__list_players)
                .getAdapter().getCount());
        // Bob opening a lobby with no password is enough for the searching game to end up in a
        // game room with him.
        bob.getRoomManager().createAndJoinLobbyRoom("bob's lobby", "", new GameSettings(new Data()));
        playAndAwaitGameStarted();
    }

    @Test
    public void acceptedInvitationJoinsTheLobbyAndEndsWithGameStarted() {
        bob.getRoomManager().createAndJoinLobbyRoom("bob's lobby", "secret", new GameSettings(new Data()));
        // "join LobbyRoom 1" means bob is alone in his lobby. The invitation then names that room
        // and its password.
        bobCalls.await("join LobbyRoom 1");
        bob.getInvitationManager().sendInvitation(Collections.singletonList(game.getMySelf().getId()), 30,
                Players.lobbyInvitation(bobCalls.room.getId(), "secret"));
        NotificationManager notifications =
                (NotificationManager) players.unity.getSystemService(Context.NOTIFICATION_SERVICE);
        Players.await(() -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(bob.getMySelf().getName(), notification.extras.getString(Notification.EXTRA_TITLE));

        // actions[0] accepts. The SDK then starts an ACTION_JOIN intent on the application, which
        // is passed to the proxy like a fresh launch.
        Players.send(notification.actions[0].actionIntent);
        bobCalls.await("reply ACCEPT");
        Players.await(() -> shadowOf(notifications).size() == 0);
        Intent join = shadowOf(players.unity.getApplication()).getNextStartedActivity();
        assertEquals(MatchMakingActivity.ACTION_JOIN, join.getAction());
        startProxy(join);
        playAndAwaitGameStarted();
    }

    @Test
    public void cancelLeavesTheLobbyAndTellsUnityNothing() {
        Players.Calls gameCalls = new Players.Calls(game);
        startProxy(MatchMakingActivityProxy.intentForCreateAndJoinLobbyAction(players.unity,
                new GameSettings(new Data()), null));
        gameCalls.await("join LobbyRoom 1");
        matchMaking.get().findViewById(R.id.smarty__fragment_match_making__button_cancel).performClick();
        ShadowActivity result = shadowOf(matchMaking.get());
        // Cancel sets RESULT_CANCELED. The lobby is only left once the activity has been paused,
        // stopped and destroyed, so the test waits for "leave LobbyRoom" after that.
        assertEquals(Activity.RESULT_CANCELED, result.getResultCode());
        matchMaking.pause().stop().destroy();
        gameCalls.await("leave LobbyRoom");
        shadowOf(proxy.get()).receiveResult(started.intent, result.getResultCode(), result.getResultIntent());
        assertTrue(proxy.get().isFinishing());
        // A cancelled result sends nothing to Unity.
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void joinOfAGoneLobbyShowsTheErrorWithTryAgain() {
        Players.Calls gameCalls = new Players.Calls(game);
        // Lobby 999 does not exist, so the join fails with "smartfox.error".
        startProxy(MatchMakingActivityProxy.intentForJoinLobbyAction(players.unity, 999, "secret"));
        gameCalls.await("joinError smartfox.error");
        // recreated, as on a rotation, the proxy starts no second match making
        proxy.recreate();
        assertNull(shadowOf(proxy.get()).getNextStartedActivityForResult());
        TextView play = matchMaking.get().findViewById(R.id.smarty__fragment_match_making__button_play);
        assertEquals("Try again", play.getText().toString());
        assertEquals(View.VISIBLE, matchMaking.get().findViewById(R.id.smarty__fragment_match_making__layout_error).getVisibility());
        // Try again shows "Play" while it retries. The retry fails again, counted as the second
        // join error, and the label returns to "Try again".
        play.performClick();
        assertEquals("Play", play.getText().toString());
        Players.await(() -> Collections.frequency(gameCalls.list, "joinError smartfox.error") == 2);
        assertEquals("Try again", play.getText().toString());
    }
}
