/*
 * Submits scores and reads the leaderboards of this Smarty's game.
 */
package com.brasavo.smarty.sdk;

public class LeaderboardManager {
    private Smarty smarty;

    LeaderboardManager(Smarty smarty) {
        this.smarty = smarty;
    }
}
