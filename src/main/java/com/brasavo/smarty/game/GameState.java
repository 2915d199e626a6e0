/*
 * A state of the app's game as the host and the players pass it around. Players are named by id
 * (the user id of the player's device). A player who left has quit; one who left before the game
 * was finished is its quitter, and a quitter's result is not reported.
 */
package com.brasavo.smarty.game;

public interface GameState {

    /**
     * A copy that can change without changing this state.
     */
    GameState copy();

    boolean isFinished();

    /**
     * Marks the player as having left the game.
     */
    void playerQuit(int playerId);

    boolean hasPlayerQuit(int playerId);

    /**
     * True if the player left before the game was finished.
     */
    boolean isPlayerQuitter(int playerId);

    boolean isPlayerWinner(int playerId);

    long getPlayerScore(int playerId);

    /**
     * The leaderboard the players' scores are submitted to.
     */
    String getLeaderboardIdentifier();
}
