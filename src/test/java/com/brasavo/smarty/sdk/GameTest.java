/*
 * Puts two signed-in players into one game room by having each create a lobby without a password.
 * It then tests the room's countdown, state, messages, resource flags and keep-alive pongs. It
 * also plays the example sum game: the starting player's device hosts it through GameLocalHost,
 * and the other follows through SmartyGameRemoteHost. meet picks the hosting Smarty by isMeStarts,
 * playGame wires both ends and waits for both finish listeners, and leaders and result read server
 * results through PendingResult listeners.
 */
package com.brasavo.smarty.sdk;

import static com.brasavo.othello.GameExample.SERIALIZER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brasavo.othello.GameExample.SumGame;
import com.brasavo.othello.GameExample.SumPlayer;
import com.brasavo.othello.GameExample.SumState;
import com.brasavo.smarty.game.GameLocalHost;
import com.brasavo.smarty.game.GamePlayer;
import com.brasavo.smarty.game.GameState;
import com.brasavo.smarty.game.SmartyGameRemoteHost;
import com.brasavo.smarty.game.SmartyLocalPlayer;
import com.brasavo.smarty.game.SmartyRemotePlayer;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.function.IntFunction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sfs2x.client.entities.variables.RoomVariable;
import sfs2x.client.entities.variables.SFSRoomVariable;
import sfs2x.client.requests.SetRoomVariablesRequest;

/**
 * Two players, each its own Smarty, in a game room the stand-in server made from their lobbies:
 * the room itself, then the app's tiny game (the example's) hosted on the starting player's
 * device and played from the other.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private Players players;
    /** The starting player's Smarty and game room, then the other player's. */
    private Smarty host;
    private GameRoom hostRoom;
    private Smarty other;
    private GameRoom otherRoom;
    /**
     * Strings from the room listeners and playGame's finish listeners; synchronized because
     * callbacks add to it while the test's waits read it.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set by playGame; the tests read their states lists after the game ends.
     */
    private SumPlayer hostPlayer;
    private SumPlayer otherPlayer;
    /** The messages the other device got from the host. */
    private final List<Data> received = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        players = new Players();
    }

    @After
    public void tearDown() throws Exception {
        players.stop();
    }

    /** Both players make a lobby without password, so the server puts them into one game room. */
    private void meet() {
        Smarty a = players.game();
        Smarty b = players.other("b");
        a.getRoomManager().createAndJoinLobbyRoom("a", "", new GameSettings(new Data()));
        b.getRoomManager().createAndJoinLobbyRoom("b", "", new GameSettings(new Data()));
        Players.await(() -> a.getGameManager().getGameRoom() != null && b.getGameManager().getGameRoom() != null);
        // Only the starting player's device hosts the game, so host and other follow who starts,
        // not who was created first.
        boolean aStarts = a.getGameManager().getGameRoom().isMeStarts();
        host = aStarts ? a : b;
        other = aStarts ? b : a;
        hostRoom = host.getGameManager().getGameRoom();
        otherRoom = other.getGameManager().getGameRoom();
    }

    /**
     * Messages in these tests carry one string under "text", which the message listener records.
     */
    private static Data text(String text) {
        Data data = new Data();
        data.putString("text", text);
        return data;
    }

    /**
     * Seen from the non-starting side, the room waits for players ready and counts down from 3 to
     * 0 once both play. It delivers messages sent to one player or to all, follows the host's
     * resources flag, and gets no more keep-alive pongs once both have left.
     */
    @Test
    public void gameRoomStateCountdownFlagsMessagesAndKeepAlive() {
        meet();
        User hostUser = otherRoom.getUserById(host.getMySelf().getId());
        assertEquals(GameRoom.State.WAITING_FOR_PLAYERS_READY, otherRoom.getState());
        assertEquals(hostUser, otherRoom.getStartingPlayer());
        assertFalse(otherRoom.isMeStarts());
        // Pongs are already reaching the server before the listeners are added; the end of the
        // test checks that they stop.
        Players.await(() -> players.server.gameRooms.pongCount() >= 4);
        otherRoom.addStateListener(room -> calls.add("state " + room.getState()));
        otherRoom.addCountdownListener(room -> calls.add("tick " + room.getCountdownValue()));
        otherRoom.addUserResourcesLoadedListener((room, user) -> calls.add("loaded " + (user == hostUser)));
        otherRoom.addMessageListener((room, data, sender) -> calls.add(data.getString("text") + " " + (sender == hostUser)));

        // Sent before play begins, this message never appears among the recorded calls.
        hostRoom.sendMessage(text("early"));
        Players.play(hostRoom, otherRoom);
        // PLAYING is entered between tick 1 and tick 0, so the state listener hears it before the
        // last tick.
        assertEquals(Arrays.asList("tick 3", "tick 2", "tick 1", "state PLAYING", "tick 0"), calls);

        calls.clear();
        hostRoom.setMyResourcesLoaded();
        Players.await(() -> otherRoom.isUserResourcesLoaded(hostUser));
        // The targeted message reaches the other player just as the broadcast one does, each
        // marked as sent by the host.
        hostRoom.sendMessage(text("to one"), hostRoom.getUserById(other.getMySelf().getId()));
        hostRoom.sendMessage(text("to all"));
        Players.await(() -> calls.contains("to all true"));
        assertEquals(Arrays.asList("loaded true", "to one true", "to all true"), calls);
        // the counter removed, as a server may once the game plays
        host.getSmartFox().send(new SetRoomVariablesRequest(Collections.<RoomVariable>singletonList(
                new SFSRoomVariable("readyCounter", null)), hostRoom.getSfsRoom()));
        // Removing the counter variable reaches the countdown listener as a tick with a null
        // value.
        Players.await(() -> calls.contains("tick null"));

        host.getGameManager().cancel();
        other.getGameManager().cancel();
        // both have left on the server, which took their pongs in order before and counts none after
        Players.await(() -> host.getGameManager().getGameRoom() == null && other.getGameManager().getGameRoom() == null);
        int pongs = players.server.gameRooms.pongCount();
        // Idling the main looper for a minute adds no pongs once both players have left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(pongs, players.server.gameRooms.pongCount());
    }

    /**
     * Hosts the app's game on the starting player's device and plays it from the other device (its
     * player made from its id) until both have finished.
     */
    private void playGame(boolean diffs, IntFunction<SumPlayer> newOtherPlayer) {
        // leaders() reads this leaderboard after the game.
        players.server.results.addLeaderboard("sum", "Sum");
        meet();
        Players.play(hostRoom, otherRoom);
        int hostId = host.getMySelf().getId();
        int otherId = other.getMySelf().getId();
        // The host's SumPlayer takes 2 and the other's takes 1; the final scores of 6 and 3 match
        // three rounds of these.
        hostPlayer = new SumPlayer(hostId, 2);
        otherPlayer = newOtherPlayer.apply(otherId);
        SmartyRemotePlayer remotePlayer = new SmartyRemotePlayer(host, hostRoom, otherId, SERIALIZER);
        remotePlayer.setSendGameStateDiff(diffs);
        GameLocalHost gameHost = new GameLocalHost(new SumGame(Arrays.asList(hostId, otherId)),
                Arrays.<GamePlayer>asList(new SmartyLocalPlayer(host, hostRoom, hostPlayer), remotePlayer));
        // The remote host starts from a fresh SumGame's state for the same two ids, so both ends
        // begin from the same state.
        SmartyGameRemoteHost remoteHost = new SmartyGameRemoteHost(other, otherRoom, otherPlayer,
                new SumGame(Arrays.asList(hostId, otherId)).getGameState(), SERIALIZER);
        remoteHost.setSendGameStateDiff(diffs);
        gameHost.setOnFinishListener(finishedHost -> calls.add("host finished"));
        remoteHost.setOnFinishListener(finishedHost -> calls.add("other finished"));
        // received holds every room message the other device gets; the tests read these as the
        // states the host sent.
        otherRoom.addMessageListener((room, data, sender) -> received.add(data));

        gameHost.start();
        // the host waits until the other device has loaded its resources too
        Players.await(() -> hostRoom.isUserResourcesLoaded(host.getMySelf()));
        // Nothing has been processed or sent before remoteHost.start, so the host's start alone
        // does not begin play.
        assertTrue(hostPlayer.states.isEmpty() && received.isEmpty());
        remoteHost.start();
        Players.await(() -> calls.contains("host finished") && calls.contains("other finished"));
    }

    private static List<Integer> rounds(SumPlayer player) {
        List<Integer> rounds = new ArrayList<>();
        for (SumState state : player.states) {
            rounds.add(state.round);
        }
        return rounds;
    }

    /**
     * With diffs on, both players see every round from 0 to 3, and the game ends 6 to 3.
     */
    @Test
    public void wholeGameTravelsAsDiffs() {
        playGame(true, id -> new SumPlayer(id, 1));

        assertEquals(Arrays.asList(0, 1, 2, 3), rounds(hostPlayer));
        assertEquals(Arrays.asList(0, 1, 2, 3), rounds(otherPlayer));
        GameState end = otherPlayer.states.get(3);
        assertEquals(6, end.getPlayerScore(host.getMySelf().getId()));
        assertEquals(3, end.getPlayerScore(other.getMySelf().getId()));
        // the first state comes whole, as added keys; then only what changed since the last one sent
        assertTrue(received.get(0).containsKey("+round"));
        assertEquals(new HashSet<>(Arrays.asList("~round", "~scores", "~moves")), received.get(1).getKeys());
    }

    /**
     * With states sent whole, both players leave the room after the game. The server then holds
     * the result: both scores on the leaderboard and a match with the host as its one winner.
     */
    @Test
    public void finishedGameReportsEachScoreAndLeavesTheRoom() {
        playGame(false, id -> new SumPlayer(id, 1));

        // without diffs the states travel whole
        assertEquals(3, (int) received.get(3).getInt("round"));
        Players.await(() -> host.getGameManager().getGameRoom() == null && other.getGameManager().getGameRoom() == null);
        assertEquals(Arrays.asList(host.getMySelf().getName() + " 6", other.getMySelf().getName() + " 3"), leaders());
        List<MatchPlayer> match = result(other.getMatchHistoryManager().getMatchHistory(0, 10)).getContent().get(0).getPlayers();
        for (MatchPlayer player : match) {
            boolean isHost = player.getUserInfo().getName().equals(host.getMySelf().getName());
            assertEquals(isHost, player.getWinner());
            assertEquals(isHost ? 6 : 3, player.getScore());
        }
        assertEquals(2, match.size());
    }

    @Test
    public void playerLosingTheConnectionIsQuitterAndNotReported() {
        // The other player drops its connection when round 1 reaches it, instead of playing it.
        // Later states, in which it has quit, are handled normally, so its side can still finish.
        playGame(true, id -> new SumPlayer(id, 1) {
            @Override
            public void processGameState(GameState gameState) {
                if (((SumState) gameState).round == 1 && !gameState.hasPlayerQuit(id)) {
                    other.killConnection();
                } else {
                    super.processGameState(gameState);
                }
            }
        });

        GameState end = hostPlayer.states.get(hostPlayer.states.size() - 1);
        assertTrue(end.isPlayerQuitter(otherPlayer.getId()) && end.isPlayerWinner(hostPlayer.getId()));
        // Only the host's score reaches the leaderboard, and 2 is one round's worth, since the
        // game ended at round 1.
        assertEquals(Arrays.asList(host.getMySelf().getName() + " 2"), leaders());
    }

    /**
     * The other player cancels before any state is sent. The host's remote player then no longer
     * listens to the room, and the inner SumPlayer gets no state even after the host's connection
     * is killed.
     */
    @Test
    public void playersLeavingBeforeTheFirstStateQuitWithoutOne() {
        meet();
        SumPlayer inner = new SumPlayer(host.getMySelf().getId(), 2);
        SmartyRemotePlayer remotePlayer = new SmartyRemotePlayer(host, hostRoom, other.getMySelf().getId(), SERIALIZER);
        // Not kept in a variable; only inner is checked afterwards.
        new SmartyLocalPlayer(host, hostRoom, inner);

        other.getGameManager().cancel();
        Players.await(() -> hostRoom.getJoinedUsers().size() == 1);
        assertFalse(hostRoom.containsUserListener(remotePlayer));
        Players.kill(host);
        assertTrue(inner.states.isEmpty());
    }

    /** The app's leaderboard, overall: each leader's name and score. */
    private List<String> leaders() {
        List<String> leaders = new ArrayList<>();
        for (Leader leader : result(host.getLeaderboardManager().getLeaderboardSummary("sum", 3, 1,
                LeaderboardSummaryType.OVERALL, "en")).getLeaders()) {
            leaders.add(leader.getUserInfo().getName() + " " + leader.getScore());
        }
        return leaders;
    }

    /**
     * Turns the callback into a value: waits until the finish listener has fired, then returns the
     * first result it passed and ignores the error.
     */
    private static <T> T result(PendingResult<T> pendingResult) {
        List<T> results = new ArrayList<>();
        pendingResult.setOnFinishListener((result, error) -> results.add(result));
        Players.await(() -> !results.isEmpty());
        return results.get(0);
    }
}
