/*
 * Told by Smarty about each message the server's administrator sends to the users.
 */
package com.brasavo.smarty.sdk;

interface AdminMessageListener {
    void onAdminMessage(Smarty smarty, String message);
}
