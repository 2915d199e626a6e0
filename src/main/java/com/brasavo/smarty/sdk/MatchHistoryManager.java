/*
 * Reports finished matches and reads the signed-in user's match history.
 */
package com.brasavo.smarty.sdk;

public class MatchHistoryManager {
    private Smarty smarty;

    MatchHistoryManager(Smarty smarty) {
        this.smarty = smarty;
    }
}
