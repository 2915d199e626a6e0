/*
 * Runs this Smarty's games and their rooms.
 */
package com.brasavo.smarty.sdk;

public class GameManager {
    private Smarty smarty;

    GameManager(Smarty smarty) {
        this.smarty = smarty;
    }
}
