/*
 * A player of the game: the host hands it each state to play, and it tells its listener the state
 * it made of it. The app's own player plays on this device; SmartyLocalPlayer and
 * SmartyRemotePlayer wrap players for the host.
 */
package com.brasavo.smarty.game;

public interface GamePlayer {

    /**
     * The player's user id.
     */
    int getId();

    void processGameState(GameState gameState);

    void setListener(Listener listener);

    interface Listener {
        void onGamePlayerStateChange(GamePlayer gamePlayer, GameState gameState);
    }
}
