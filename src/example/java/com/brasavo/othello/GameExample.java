/*
 * The example's game part, the app's side of the SDK's game classes: a tiny two-player game of its
 * own (for ROUNDS rounds each player adds its step to its score, the higher score wins), with its
 * Game, GameState, serializer and players. The game's device leaves match making's game room and
 * meets another device (a second Smarty, made as SmartyProvider makes the game's) in a new one;
 * the starting player's device hosts the game (GameLocalHost with SmartyLocalPlayer and
 * SmartyRemotePlayer), the other plays it through SmartyGameRemoteHost. Each player prints the
 * states it gets and its result; each device reports its result and leaves the room at the end.
 */
package com.brasavo.othello;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.brasavo.smarty.game.Game;
import com.brasavo.smarty.game.GameLocalHost;
import com.brasavo.smarty.game.GamePlayer;
import com.brasavo.smarty.game.GameState;
import com.brasavo.smarty.game.GameStateSerializer;
import com.brasavo.smarty.game.SmartyGameRemoteHost;
import com.brasavo.smarty.game.SmartyLocalPlayer;
import com.brasavo.smarty.game.SmartyRemotePlayer;
import com.brasavo.smarty.sdk.Data;
import com.brasavo.smarty.sdk.GameRoom;
import com.brasavo.smarty.sdk.GameSettings;
import com.brasavo.smarty.sdk.Leader;
import com.brasavo.smarty.sdk.LeaderboardSummaryType;
import com.brasavo.smarty.sdk.Smarty;
import com.brasavo.smarty.sdk.SmartyProvider;
import com.brasavo.smarty.sdk.UserAccountType;
import com.brasavo.smarty.sdk.internal.utils.DataStore;
import com.brasavo.smarty.sdk.internal.utils.EventLoop;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Plays one game between two signed-in Smarty devices that share a fresh game room, then prints
 * the "sum" leaderboard that the game's results feed. The device whose room says it starts runs
 * GameLocalHost with a SumGame, a local SumPlayer and a SmartyRemotePlayer standing for the other
 * device, which plays through SmartyGameRemoteHost with its own SumPlayer. SumState is the one
 * state type on both sides, and SERIALIZER turns it to and from Data for the trip between devices
 * and for copies. The order matters: leave the old room, create both lobbies, send ready on both,
 * wait for PLAYING, and only then pick the host and start.
 */
public class GameExample {
    static void run(Activity unity) throws ReflectiveOperationException {
        System.out.println("== a game between two devices");
        // the host's part: the server knows the game's leaderboard
        SmartyExample.server.results.addLeaderboard("sum", "Sum");
        // Cancelling, then waiting for the room to go, lets the later wait for a non-null room see
        // the new room rather than the one match making left behind.
        Smarty game = SmartyProvider.getInstance().getSmarty();
        game.getGameManager().cancel();
        SmartyExample.waitFor(() -> game.getGameManager().getGameRoom() == null);
        Smarty other = otherDevice(unity);
        List<Smarty> devices = Arrays.asList(game, other);
        // the SDK's own steps that MatchMakingActivity takes (package-private): a lobby each, then ready
        for (Smarty smarty : devices) {
            SmartyExample.call(SmartyExample.call(smarty, "getRoomManager"), "createAndJoinLobbyRoom",
                    smarty.getMySelf().getName(), "", new GameSettings(new Data()));
        }
        SmartyExample.waitFor(() -> game.getGameManager().getGameRoom() != null
                && other.getGameManager().getGameRoom() != null);
        for (Smarty smarty : devices) {
            SmartyExample.call(smarty.getGameManager().getGameRoom(), "sendReady");
        }
        // Both rooms must be PLAYING before isMeStarts is read below, so that the host choice
        // rests on the settled room.
        SmartyExample.waitFor(() -> game.getGameManager().getGameRoom().getState() == GameRoom.State.PLAYING
                && other.getGameManager().getGameRoom().getState() == GameRoom.State.PLAYING);

        // If the game device's room says it does not start, the host is the other device and the
        // game device becomes the remote one.
        Smarty host = game.getGameManager().getGameRoom().isMeStarts() ? game : other;
        Smarty remote = host == game ? other : game;
        GameRoom room = host.getGameManager().getGameRoom();
        int hostId = host.getMySelf().getId();
        int remoteId = remote.getMySelf().getId();
        // SumGame gives each id here a starting score of 0.
        List<Integer> ids = Arrays.asList(hostId, remoteId);
        // With steps 2 and 1, three rounds that each add both moves end at 6 against 3, so
        // isPlayerWinner names the host's player.
        GameLocalHost gameHost = new GameLocalHost(new SumGame(ids), Arrays.<GamePlayer>asList(
                new SmartyLocalPlayer(host, room, new SumPlayer(hostId, 2)),
                new SmartyRemotePlayer(host, room, remoteId, SERIALIZER)));
        // The remote side starts from a new SumGame's state with both scores at 0, and it uses the
        // same SERIALIZER so the Data keys match on both devices.
        SmartyGameRemoteHost remoteHost = new SmartyGameRemoteHost(remote, remote.getGameManager().getGameRoom(),
                new SumPlayer(remoteId, 1), new SumGame(ids).getGameState(), SERIALIZER);
        List<String> finished = new ArrayList<>();
        gameHost.setOnFinishListener(finishedHost -> finished.add("host"));
        remoteHost.setOnFinishListener(finishedHost -> finished.add("remote"));
        gameHost.start();
        remoteHost.start();
        // Each finish listener adds one entry, so two entries mean both sides have finished.
        SmartyExample.waitFor(() -> finished.size() == 2);
        System.out.println("Finished on the " + finished + "; in a game room: "
                + (game.getGameManager().getGameRoom() != null));
        List<Leader> leaders = new ArrayList<>();
        game.getLeaderboardManager().getLeaderboardSummary("sum", 3, 1, LeaderboardSummaryType.OVERALL, "en")
                .setOnFinishListener((summary, error) -> leaders.addAll(summary.getLeaders()));
        // Rows are printed only once the summary's listener has filled the list.
        SmartyExample.waitFor(() -> !leaders.isEmpty());
        for (Leader leader : leaders) {
            System.out.println("Leaderboard: " + leader.getRank() + ". " + leader.getUserInfo().getName() + " " + leader.getScore());
        }
    }

    /** Another device with the app: its own Smarty and storage, signed in as a new user. */
    private static Smarty otherDevice(Activity unity) throws ReflectiveOperationException {
        Bundle settings = SmartyExample.settings;
        // The constructor is looked up by its exact parameter types and made accessible so the
        // example can build a second client.
        Constructor<Smarty> constructor = Smarty.class.getDeclaredConstructor(String.class, int.class, String.class,
                int.class, UserAccountType.class, EventLoop.Handler.class, DataStore.class);
        constructor.setAccessible(true);
        // Its own DataStore named "other device" keeps this device's stored data apart from the
        // game's.
        Smarty smarty = constructor.newInstance(settings.getString("smarty.serverAddress"),
                settings.getInt("smarty.serverPort"), settings.getString("smarty.zone"),
                settings.getInt("smarty.gameProtocolVersion"), UserAccountType.NORMAL,
                new EventLoop.Handler(Looper.getMainLooper()), new DataStore(unity, "other device"));
        SmartyExample.call(smarty, "setAutoreconnectEnabled", true);
        SmartyExample.call(smarty, "setAutologinEnabled", true);
        // Returning only once authenticated means the caller can create a lobby with this device's
        // user straight away.
        SmartyExample.waitFor(smarty::isAuthenticated);
        return smarty;
    }

    /** A state of the game: the round, each player's score and move this round, who left. */
    public static class SumState implements GameState {
        /**
         * isFinished compares round with this, so the game ends once round reaches 3.
         */
        public static final int ROUNDS = 3;

        public int round;
        /**
         * Tree maps and sets keep the ids in order, so toString and the serialized Data list them
         * the same way each time.
         */
        public final Map<Integer, Long> scores = new TreeMap<>();
        public final Map<Integer, Integer> moves = new TreeMap<>();
        /**
         * quit holds every player that left, while quitters holds only those that left before the
         * game finished.
         */
        public final Set<Integer> quit = new TreeSet<>();
        public final Set<Integer> quitters = new TreeSet<>();

        @Override
        public GameState copy() {
            // The round trip through Data builds new maps and sets, so the copy shares none of
            // them with this state.
            return SERIALIZER.gameStateFromData(SERIALIZER.gameStateToData(this));
        }

        @Override
        public boolean isFinished() {
            return round >= ROUNDS || !quitters.isEmpty();
        }

        @Override
        public void playerQuit(int playerId) {
            // A player leaving after the end is recorded in quit only, so its normal exit does not
            // turn into a loss.
            if (!isFinished()) {
                quitters.add(playerId);
            }
            quit.add(playerId);
        }

        @Override
        public boolean hasPlayerQuit(int playerId) {
            return quit.contains(playerId);
        }

        @Override
        public boolean isPlayerQuitter(int playerId) {
            return quitters.contains(playerId);
        }

        @Override
        public boolean isPlayerWinner(int playerId) {
            // A non-quitter wins if someone quit early or if its score equals the highest. With
            // scores 6 and 3 only the 6 wins, and with 4 and 4 both win.
            return !quitters.contains(playerId)
                    && (!quitters.isEmpty() || scores.get(playerId).equals(Collections.max(scores.values())));
        }

        @Override
        public long getPlayerScore(int playerId) {
            return scores.get(playerId);
        }

        @Override
        public String getLeaderboardIdentifier() {
            return "sum";
        }

        @Override
        public String toString() {
            return "{round " + round + ", scores " + scores + ", moves " + moves + ", quit " + quit + "}";
        }
    }

    public static final GameStateSerializer SERIALIZER = new GameStateSerializer() {
        @Override
        public Data gameStateToData(GameState gameState) {
            SumState state = (SumState) gameState;
            Data data = new Data();
            data.putInt("round", state.round);
            Data scores = new Data();
            for (Map.Entry<Integer, Long> score : state.scores.entrySet()) {
                // Data keys are strings, so id 7 is written as "7" and read back with
                // Integer.valueOf.
                scores.putLong(score.getKey().toString(), score.getValue());
            }
            data.putData("scores", scores);
            Data moves = new Data();
            for (Map.Entry<Integer, Integer> move : state.moves.entrySet()) {
                moves.putInt(move.getKey().toString(), move.getValue());
            }
            data.putData("moves", moves);
            // The sets go in as lists because putIntArray takes a list.
            data.putIntArray("quit", new ArrayList<>(state.quit));
            data.putIntArray("quitters", new ArrayList<>(state.quitters));
            return data;
        }

        @Override
        public GameState gameStateFromData(Data data) {
            SumState state = new SumState();
            state.round = data.getInt("round");
            for (String id : data.getData("scores").getKeys()) {
                state.scores.put(Integer.valueOf(id), data.getData("scores").getLong(id));
            }
            for (String id : data.getData("moves").getKeys()) {
                state.moves.put(Integer.valueOf(id), data.getData("moves").getInt(id));
            }
            state.quit.addAll(data.getIntArray("quit"));
            state.quitters.addAll(data.getIntArray("quitters"));
            return state;
        }
    };

    /** The game on the hosting device: each round adds the players' moves to their scores. */
    public static class SumGame implements Game {
        private final SumState state = new SumState();

        public SumGame(Collection<Integer> playerIds) {
            for (Integer id : playerIds) {
                state.scores.put(id, 0L);
            }
        }

        @Override
        public GameState getGameState() {
            return state;
        }

        @Override
        public boolean isFinished() {
            return state.isFinished();
        }

        @Override
        public void processPlayersGameStates(List<GameState> gameStates) {
            for (GameState gameState : gameStates) {
                // Every move in every returned state is added. With states {h:2} and {r:1} on
                // scores {h:0, r:0}, the result is {h:2, r:1}.
                for (Map.Entry<Integer, Integer> move : ((SumState) gameState).moves.entrySet()) {
                    state.scores.put(move.getKey(), state.scores.get(move.getKey()) + move.getValue());
                }
            }
            // round grows once per call rather than once per state, so one call is one round.
            state.round++;
        }

        @Override
        public void playerQuit(int playerId) {
            state.playerQuit(playerId);
        }
    }

    /**
     * The app's player: adds its step each round; once the game is finished, or it has quit, it
     * leaves the game and tells so once.
     */
    public static class SumPlayer implements GamePlayer {
        private final int id;
        private final int step;
        private Listener listener;
        private boolean left;
        public final List<SumState> states = new ArrayList<>();

        public SumPlayer(int id, int step) {
            this.id = id;
            this.step = step;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public void setListener(Listener listener) {
            this.listener = listener;
        }

        @Override
        public void processGameState(GameState gameState) {
            SumState state = (SumState) gameState;
            // After leaving, later states are dropped without calling the listener, so the
            // listener hears of the exit only once.
            if (left) {
                return;
            }
            states.add(state);
            System.out.println("player " + id + " gets " + state);
            // Once the game is over or the player is told it has quit, it marks itself as quit on
            // the state it got; after the end that only adds to quit.
            if (state.isFinished() || state.hasPlayerQuit(id)) {
                left = true;
                state.playerQuit(id);
                System.out.println("player " + id + (state.isPlayerWinner(id) ? " wins" : " does not win")
                        + " with " + state.getPlayerScore(id));
            } else {
                // Otherwise it puts its step as its move for this round, for SumGame to add to its
                // score.
                state.moves.put(id, step);
            }
            // The state goes back in both cases, so the host also learns when this player leaves.
            listener.onGamePlayerStateChange(this, state);
        }
    }
}
