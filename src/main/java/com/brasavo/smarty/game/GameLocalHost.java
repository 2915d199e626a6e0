/*
 * Hosts a game locally for a fixed list of players and registers itself as each player's listener.
 * It broadcasts a separate copy of the game state to every player, collects one state from each
 * per round, and has the Game process them together before broadcasting the result. Incoming
 * states are queued and only drained outside a broadcast, so a player that replies from inside
 * processGameState doesn't trigger nested handling. A state that marks its sender as quit takes a
 * separate path. Once the game is finished and every player has quit, the finish listener is
 * called.
 */
package com.brasavo.smarty.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameLocalHost implements GameHost, GamePlayer.Listener {

    private static final Logger logger = LoggerFactory.getLogger(GameLocalHost.class);

    private Game game;
    private List<GamePlayer> gamePlayers;
    private OnFinishListener onFinishListener;

    private boolean broadcasting;
    /**
     * FIFO queue of states reported by players. It is filled by onGamePlayerStateChange and
     * drained by handleReceivedGameStates.
     */
    private List<GameStateInfo> receivedGameStates;
    /**
     * One slot per player, at that player's index in gamePlayers; null means no state yet this
     * round.
     */
    private List<GameState> receivedStates;

    public GameLocalHost(Game game, List<GamePlayer> gamePlayers){
        this.game = game;
        this.gamePlayers = gamePlayers;

        receivedGameStates = new LinkedList<>();
        receivedStates = new ArrayList<>();
        // Pre-filled with nulls so set(playerIndex, …) works and every player starts the first
        // round as not reported.
        for(GamePlayer gamePlayer: gamePlayers){
            receivedStates.add(null);
        }
        for (GamePlayer gamePlayer: gamePlayers) {
            gamePlayer.setListener(this);
        }
    }

    @Override
    public GameState getGameState() {
        return game.getGameState();
    }

    public List<GamePlayer> getGamePlayers() {
        return gamePlayers;
    }

    @Override
    public void start() {
        logger.info("Game start. gamePlayers: {}", gamePlayers);
        logger.debug("Game state: {}", game.getGameState());
        // Broadcast first; replies posted during the broadcast are only queued, and the drain call
        // then handles them.
        broadcastGameState(game.getGameState());
        handleReceivedGameStates();
    }

    @Override
    public GameHost.OnFinishListener getOnFinishListener() {
        return onFinishListener;
    }

    @Override
    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    private class GameStateInfo {
        GamePlayer sender;
        GameState gameState;
    }

    private void broadcastGameState(GameState gameState) {
        logger.debug("Sending game state. gameState: {}, gamePlayers: {}", gameState, gamePlayers);
        // While this flag is true, onGamePlayerStateChange only queues states, so nothing is
        // handled in the middle of the player loop.
        broadcasting = true;
        for (GamePlayer gamePlayer: gamePlayers) {
            // Each player receives its own copy, so a player changing its copy can't affect the
            // host's state or another player's.
            gamePlayer.processGameState(gameState.copy());
        }
        broadcasting = false;
    }

    private void handleReceivedGameStates() {
        while (!receivedGameStates.isEmpty()) {
            // Handle queued states in the order they arrived.
            GameStateInfo gameStateInfo = receivedGameStates.remove(0);
            handleReceivedGameState(gameStateInfo.sender, gameStateInfo.gameState);
        }
        // Completion is checked after draining. The finish listener fires only once the game is
        // finished and every player has quit.
        if (game.isFinished()) {
            boolean allPlayersQuit = true;
            for (GamePlayer gamePlayer: gamePlayers) {
                allPlayersQuit &= this.game.getGameState().hasPlayerQuit(gamePlayer.getId());
            }
            if (allPlayersQuit) {
                onFinish();
            }
        }
    }

    private void handleReceivedGameState(GamePlayer gamePlayer, GameState gameState) {
        // A state carrying the player's quit flag means the player left the game.
        if (gameState.hasPlayerQuit(gamePlayer.getId())) {
            handlePlayerQuit(gamePlayer);
        } else {
            handlePlayerGameState(gamePlayer, gameState);
        }
    }

    private void handlePlayerQuit(GamePlayer gamePlayer) {
        // A repeated quit from the same player is logged and ignored, so game.playerQuit runs at
        // most once per player.
        if (!game.getGameState().hasPlayerQuit(gamePlayer.getId())) {
            logger.info("Player quits the game. gamePlayer: {}", gamePlayer);
            boolean finished = game.isFinished();
            game.playerQuit(gamePlayer.getId());
            // If game was finished when player quits, we don't replicate changes to all players.
            if (!finished) {
                broadcastGameState(game.getGameState());
            }
        } else {
            logger.error("Player has already quit. gamePlayer: {}", gamePlayer);
        }
    }

    private void handlePlayerGameState(GamePlayer gamePlayer, GameState gameState) {
        if (game.isFinished()) {
            // It shouldn't happen in normal flow. It can happen only when player quits and sends
            // state at the same time.
            logger.warn("Player send state after game finished. " +
                    "It can happen when player leaves the game and another player sends " +
                    "game state to the host at the same time. " +
                    "gamePlayer: {}", gamePlayer);
            return;
        }
        int playerIndex = gamePlayers.indexOf(gamePlayer);
        if (playerIndex == -1) {
            logger.error("Unknown game player. Ignoring. gamePlayer: {}", gamePlayer);
            return;
        }
        // A second state from the same player before the round completes is dropped, not queued.
        if (receivedStates.get(playerIndex) != null) {
            logger.error("Game player already reported state. Ignoring. gamePlayer: {}", gamePlayer);
            return;
        }
        receivedStates.set(playerIndex, gameState);
        // If we got states from all players we call game.processPlayersGameStates().
        boolean receivedFromAllGamePlayers = true;
        for (GameState state: receivedStates) {
            receivedFromAllGamePlayers &= state != null;
        }
        if (receivedFromAllGamePlayers) {
            // All states are collected: process them together, then replicate the resulting
            // state to every game player so all of them share the same state.
            logger.debug("Process gameStates. receivedGameStates: {}", receivedStates);
            game.processPlayersGameStates(receivedStates);
            // Slots are cleared before broadcasting. Replies to the next state are queued during
            // the broadcast and land in an empty round.
            Collections.fill(receivedStates, null);
            broadcastGameState(game.getGameState());
        }
    }

    @Override
    public void onGamePlayerStateChange(GamePlayer sender, GameState gameState) {
        logger.debug("Received game state. gamePlayer: {}, gameState: {}", sender, gameState);
        GameStateInfo gameStateInfo = new GameStateInfo();
        gameStateInfo.sender = sender;
        gameStateInfo.gameState = gameState;
        receivedGameStates.add(gameStateInfo);
        // During a broadcast, the drain loop already running after the broadcast picks up this
        // state.
        if (!broadcasting) {
            handleReceivedGameStates();
        }
    }

    private void onFinish() {
        logger.debug("Game finished.");
        if (onFinishListener != null) {
            onFinishListener.onFinish(this);
        }
    }

}
