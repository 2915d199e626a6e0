/*
 * Told by Smarty about its connection to the server: a connection made, an attempt that failed
 * and a connection lost.
 */
package com.brasavo.smarty.sdk;

public interface ConnectionListener {
    void onConnection(Smarty smarty);

    void onConnectionFailed(Smarty smarty);

    void onConnectionLost(Smarty smarty);
}
