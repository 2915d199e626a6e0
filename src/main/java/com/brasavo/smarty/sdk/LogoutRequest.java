/*
 * Logs the current user out of SmartFox through a SmartFoxSyncRequest that listens for the
 * "logout" and "connectionLost" events. logout hands a SmartFox LogoutRequest to that object,
 * which calls back sendRequest to send it and handleEvent to finish it. The result reaches
 * OnLogoutListener only as success or failure; the Error object itself is not passed on.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.SmartFox;
import sfs2x.client.requests.IRequest;

class LogoutRequest implements SmartFoxSyncRequest.Sender, SmartFoxSyncRequest.EventHandler {

    private static final Logger logger = LoggerFactory.getLogger(LogoutRequest.class);

    private SmartFoxSyncRequest smartFoxRequest;

    public LogoutRequest(Smarty smarty) {
        List<String> smartFoxEventNames = new ArrayList<>();
        {
            smartFoxEventNames.add("logout");
            smartFoxEventNames.add("connectionLost");
        }
        smartFoxRequest = new SmartFoxSyncRequest(smarty, smartFoxEventNames);
        smartFoxRequest.setSender(this);
        smartFoxRequest.setEventHandler(this);
    }

    /**
     * Both callbacks check for a null listener, so a caller may pass null.
     */
    public void logout(final OnLogoutListener listener) {
        smartFoxRequest.send(
                new sfs2x.client.requests.LogoutRequest(),
                new SmartFoxSyncRequest.OnRequestListener() {
                    @Override
                    public void onRequestSuccess(ISFSObject response) {
                        if (listener != null) {
                            listener.onLogoutSuccess();
                        }
                    }

                    @Override
                    public void onRequestFailed(Error error) {
                        if (listener != null) {
                            listener.onLogoutFailed();
                        }
                    }
                }
        );
    }

    /**
     * Logging out when no user is logged in counts as success and sends nothing, so repeated calls
     * do no harm. When disconnected, it fails with an internal error.
     */
    @Override
    public void sendRequest(SmartFox smartFox, IRequest request, SmartFoxSyncRequest.OnRequestListener listener) {
        if (smartFox.isConnected()) {
            if (smartFox.getMySelf() != null) {
                smartFox.send(request);
            } else {
                logger.warn("Trying to logout while already being logout.");
                if (listener != null) {
                    listener.onRequestSuccess(new SFSObject());
                }
            }
        } else {
            logger.warn("Trying to logout while disconnected.");
            if (listener != null) {
                listener.onRequestFailed(Error.createInternalError());
            }
        }
    }

    @Override
    public void handleEvent(String name, Map<String, Object> arguments, SmartFoxSyncRequest.OnRequestListener listener) {
        // A lost connection during logout reports an internal error, not a connection error.
        if (name.equals("logout")) {
            if (listener != null) {
                listener.onRequestSuccess(new SFSObject());
            }
        } else if (name.equals("connectionLost")) {
            if (listener != null) {
                listener.onRequestFailed(Error.createInternalError());
            }
        }
    }

    public interface OnLogoutListener {
        void onLogoutSuccess();
        void onLogoutFailed();
    }

}
