/*
 * Sends one named server extension request through a SmartFoxSyncRequest and turns the events that
 * follow into success or failure for the caller. The instance registers itself as both sender and
 * event handler. send wraps the caller's listener and passes a smartfox ExtensionRequest to the
 * sync request, which calls back into sendRequest to transmit it and into handleEvent for logout,
 * connectionLost and extensionResponse events. Replies are matched by command name, requestName
 * plus "Success" or "Failed".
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

class ExtensionRequest implements SmartFoxSyncRequest.Sender, SmartFoxSyncRequest.EventHandler {
    private static final Logger logger = LoggerFactory.getLogger(ExtensionRequest.class);

    private String requestName;
    private SmartFoxSyncRequest smartFoxRequest;
    // options
    private boolean hideParamsInLogs;
    private boolean treatLogoutAsSuccess;

    public ExtensionRequest(Smarty smarty, String requestName) {
        this.requestName = requestName;

        List<String> listenedEvents = new ArrayList<>();
        listenedEvents.add("logout");
        listenedEvents.add("connectionLost");
        listenedEvents.add("extensionResponse");
        smartFoxRequest = new SmartFoxSyncRequest(smarty, listenedEvents);
        smartFoxRequest.setSender(this);
        smartFoxRequest.setEventHandler(this);
    }

    /**
     * The params dump is built only when trace logging is on and hideParamsInLogs is false.
     */
    public void send(ISFSObject requestParams, final OnRequestListener listener) {
        if (logger.isTraceEnabled()) {
            if (hideParamsInLogs) {
                logger.trace("Send request. requestName: {}, params: (hidden)", requestName);
            } else {
                logger.trace("Send request. requestName: {}, params: {}", requestName, requestParams.getDump());
            }
        }

        // Forwards to the caller's listener and skips a null listener, so sends that need no reply
        // work.
        SmartFoxSyncRequest.OnRequestListener smartFoxRequestListener = new SmartFoxSyncRequest.OnRequestListener() {
            @Override
            public void onRequestSuccess(ISFSObject responseParams) {
                if (listener != null) {
                    listener.onRequestSuccess(responseParams);
                }
            }

            @Override
            public void onRequestFailed(Error error) {
                if (listener != null) {
                    listener.onRequestFailed(error);
                }
            }
        };

        smartFoxRequest.send(new  sfs2x.client.requests.ExtensionRequest(requestName, requestParams), smartFoxRequestListener);
    }

    @Override
    public void sendRequest(SmartFox sender, IRequest smartFoxRequest, SmartFoxSyncRequest.OnRequestListener listener) {
        // Sends only when connected and logged in (getMySelf non-null). Otherwise the request
        // fails at once with an internal error and nothing is sent.
        if (sender.isConnected()) {
            if (sender.getMySelf() != null) {
                sender.send(smartFoxRequest);
            } else {
                logger.warn("Trying to send '{}' while not logged in.", requestName);
                if (listener != null) {
                    listener.onRequestFailed(Error.createInternalError());
                }
            }
        } else {
            logger.warn("Trying to send '{}' while disconnected.", requestName);
            if (listener != null) {
                listener.onRequestFailed(Error.createInternalError());
            }
        }
    }

    @Override
    public void handleEvent(String eventType, Map<String, Object> evtParams, SmartFoxSyncRequest.OnRequestListener listener) {
        // On logout, treatLogoutAsSuccess decides between success with empty params and failure
        // with an internal error.
        if (eventType.equals("logout")) {
            if (listener != null) {
                if (treatLogoutAsSuccess) {
                    listener.onRequestSuccess(new SFSObject());
                } else {
                    listener.onRequestFailed(Error.createInternalError());
                }
            }
        } else if (eventType.equals("connectionLost")) {
            if (listener != null) {
                listener.onRequestFailed(Error.createInternalError());
            }
        } else if (eventType.equals("extensionResponse")) {
            // Example: requestName "updateProfile" matches "updateProfileSuccess" or
            // "updateProfileFailed". Responses for any other command are ignored here.
            String cmd = (String) evtParams.get("cmd");
            ISFSObject params = (ISFSObject) evtParams.get("params");

            if (cmd.equals(requestName + "Success")) {
                if (listener != null) {
                    listener.onRequestSuccess(params);
                }
            } else if (cmd.equals(requestName + "Failed")) {
                // The payload under "error" is wrapped as it is. If it is malformed, the Error is
                // invalid and its getId yields INTERNAL_ERROR.
                ISFSObject errorData = params.getSFSObject("error");
                if (listener != null) {
                    listener.onRequestFailed(new Error(errorData));
                }
            }
        }
    }

    public boolean isHideParamsInLogs() {
        return hideParamsInLogs;
    }

    /**
     * Logging all params of requests can be verbose, so there is an option to hide them.
     */
    public void setHideParamsInLogs(boolean value) {
        hideParamsInLogs = value;
    }

    public boolean isTreatLogoutAsSuccess() {
        return treatLogoutAsSuccess;
    }

    /**
     * Determines whether to treat handling logout event as request success.
     * Otherwise logout is treated as request failure.
     */
    public void setTreatLogoutAsSuccess(boolean value) {
        treatLogoutAsSuccess = value;
    }

    public interface OnRequestListener {
        void onRequestFailed(Error error);
        void onRequestSuccess(ISFSObject responseParams);
    }
}
