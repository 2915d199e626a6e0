/*
 * Keeps the statistics of this Smarty's game.
 */
package com.brasavo.smarty.sdk;

public class StatisticsManager {
    private Smarty smarty;

    StatisticsManager(Smarty smarty) {
        this.smarty = smarty;
    }
}
