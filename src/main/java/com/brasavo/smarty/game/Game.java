/*
 * The game itself, the app's: it holds the authoritative state on the device that hosts the game
 * (GameLocalHost), turns the states the players sent in one round into the next state, and marks a
 * player who left as quitter.
 */
package com.brasavo.smarty.game;

import java.util.List;

public interface Game {

    GameState getGameState();

    boolean isFinished();

    /**
     * One state per player, in the order of the host's players, all sent in the same round.
     */
    void processPlayersGameStates(List<GameState> gameStates);

    /**
     * The player left the game; before the game is finished that decides it.
     */
    void playerQuit(int playerId);
}
