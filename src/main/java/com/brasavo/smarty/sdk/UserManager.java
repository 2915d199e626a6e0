/*
 * Finds other users on the server for this Smarty.
 */
package com.brasavo.smarty.sdk;

class UserManager {
    private Smarty smarty;

    UserManager(Smarty smarty) {
        this.smarty = smarty;
    }
}
