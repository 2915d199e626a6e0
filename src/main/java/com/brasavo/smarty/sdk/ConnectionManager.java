/*
 * Connects Smarty's SmartFox client to the server through a ConnectRequest; Smarty's autoreconnect
 * loop calls it while the client is disconnected.
 */
package com.brasavo.smarty.sdk;

class ConnectionManager {
    private ConnectRequest connectRequest;

    ConnectionManager(Smarty smarty) {
        connectRequest = new ConnectRequest(smarty);
    }

    void connect(String address, int port, ConnectRequest.OnConnectListener listener) {
        connectRequest.connect(address, port, listener);
    }
}
