/*
 * Runs the example sum game for two players on GameLocalHost. The first player quits inside its
 * own round-1 callback. The test then checks the order of states the second player receives, the
 * final quitter and winner flags, the winner's score, and that the finish listener hears the host
 * once.
 */
package com.brasavo.smarty.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brasavo.othello.GameExample.SumGame;
import com.brasavo.othello.GameExample.SumPlayer;
import com.brasavo.othello.GameExample.SumState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * GameLocalHost with the example's players, which answer each state at once, from inside the
 * host's broadcast.
 */
public class GameLocalHostTest {

    @Test
    public void statesSentDuringBroadcastWaitForItAndAQuitFinishesTheGame() {
        // Player 1 calls playerQuit on the round-1 state before handling it, so the quit is sent
        // while the host is still broadcasting that round.
        SumPlayer quitter = new SumPlayer(1, 2) {
            @Override
            public void processGameState(GameState gameState) {
                if (((SumState) gameState).round == 1) {
                    gameState.playerQuit(1);
                }
                super.processGameState(gameState);
            }
        };
        SumPlayer player = new SumPlayer(2, 1);
        GameLocalHost host = new GameLocalHost(new SumGame(Arrays.asList(1, 2)),
                Arrays.<GamePlayer>asList(quitter, player));
        List<GameHost> finished = new ArrayList<>();
        host.setOnFinishListener(finished::add);
        host.start();

        // the quit sent while round 1 went out is handled after the other player got round 1 too
        List<String> seen = new ArrayList<>();
        for (SumState state : player.states) {
            seen.add(state.round + (state.isFinished() ? " finished" : ""));
        }
        // Round 0, then round 1, then a finished round 1: the quit ends the game without another
        // round being played.
        assertEquals(Arrays.asList("0", "1", "1 finished"), seen);
        GameState end = host.getGameState();
        assertTrue(end.isPlayerQuitter(1) && !end.isPlayerQuitter(2) && end.isPlayerWinner(2));
        assertEquals(1, end.getPlayerScore(2));
        assertEquals(Arrays.asList(host), finished);
    }
}
