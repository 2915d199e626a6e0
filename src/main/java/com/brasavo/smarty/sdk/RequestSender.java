/*
 * Sends named SmartFox extension requests and matches each reply to its request through a numeric
 * requestId put into the request's params. sendRequest checks the connection and login status
 * first, then tags, stores and sends the request, or posts an error response through Smarty's
 * handler. A SmartFox dispatcher listener passes extensionResponse events to
 * handleExtensionResponse, which looks up the stored request and calls its response handler with
 * either the params or an Error. A lost connection or a logout fails every pending request, and a
 * login resets the ids.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.SparseArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;

/**
 * Used to send multiple request to server.
 */
class RequestSender implements ConnectionListener, AuthenticationListener {
    private static final Logger logger = LoggerFactory.getLogger(RequestSender.class);
    private static final String PARAM_REQUEST_ID = "requestId";

    private Smarty smarty;
    /**
     * Counter for the next id; post-increment makes the first id 0, and login resets it so each
     * session counts again from 0.
     */
    private int nextRequestId;
    /**
     * Requests still waiting for a reply, keyed by the id written into their params; an entry is
     * removed when its reply arrives or when everything is failed or cleared.
     */
    private SparseArray<Request> requestsById;

    public RequestSender(Smarty smarty) {
        this.smarty = smarty;
        nextRequestId = 0;
        requestsById = new SparseArray<Request>();
        this.smarty.addConnectionListener(this);
        this.smarty.addAuthenticationListener(this);
        // The instance registers itself for connection, login and raw SmartFox events in the
        // constructor, so building it is enough to start matching replies.
        this.smarty.getSmartFoxEventDispatcher().addListener(createSmartFoxEventListener());
    }

    public void sendRequest(final Request request) {
        if (smarty.isConnected()) {
            if (smarty.isAuthenticated()) {
                String name = request.getName();
                ISFSObject params = request.getParams();
                int requestId = nextRequestId++;
                logger.trace("Send request. requestId: {}, request: {}", requestId, request);
                // The same key is read back in handleExtensionResponse; this mutates the request's
                // own params object.
                params.putInt(PARAM_REQUEST_ID, requestId);
                requestsById.put(requestId, request);
                smarty.getSmartFox().send(new sfs2x.client.requests.ExtensionRequest(name, params));
            } else {
                Error authenticationError = smarty.getAuthenticationError();
                // A missing login error is replaced by a generic authentication error, so the
                // handler always receives a non-null Error.
                postResponseWithError(request, authenticationError == null ? Error.createAuthenticationError() : authenticationError);
            }
        } else {
            postResponseWithError(request, Error.createConnectionError());
        }
    }

    private void postResponseWithError(final Request request, final Error error) {
        // The error response goes through Smarty's handler instead of being delivered inline from
        // within sendRequest.
        smarty.getHandler().postEvent(new Runnable() {
            @Override
            public void run() {
                Response response = new Response(null, error);
                if (request.getResponseHandler() != null) {
                    request.getResponseHandler().onResponse(request, response);
                }
            }
        });
    }


    // ConnectionListener implementation

    @Override
    public void onConnection(Smarty smarty) {
        logger.trace("Connection.");
    }

    @Override
    public void onConnectionFailed(Smarty smarty) {
        logger.trace("Connection failed");
    }

    @Override
    public void onConnectionLost(Smarty smarty) {
        logger.trace("Connection lost. Ignoring remaining requests.");
        notifyErrorToAwaitingRequests(Error.createConnectionError());
    }


    // AuthenticationListener implementation

    @Override
    public void onLogin(Smarty smarty) {
        logger.trace("Login. Reset counters");
        // Pending requests are dropped here without their handlers being called.
        nextRequestId = 0;
        requestsById.clear();
    }

    @Override
    public void onLoginError(Smarty smarty, Error error) {
        logger.trace("Login error.");
    }

    @Override
    public void onLogout(Smarty smarty) {
        logger.trace("Logout. Ignoring remaining requests.");
        notifyErrorToAwaitingRequests(Error.createAuthenticationError());
    }

    private IEventListener createSmartFoxEventListener() {
        return new IEventListener() {
            @Override
            public void dispatch(BaseEvent event) throws SFSException {
                // Only extension responses matter; the command name and the payload come from the
                // event's cmd and params arguments.
                if (event.getType().equals("extensionResponse")) {
                    String name = (String) event.getArguments().get("cmd");
                    ISFSObject params = (ISFSObject) event.getArguments().get("params");
                    handleExtensionResponse(name, params);
                }
            }
        };
    }

    private void handleExtensionResponse(String name, ISFSObject params) {
        // Replies without an id, or with an id that is no longer pending, are ignored.
        if (params.containsKey(PARAM_REQUEST_ID)) {
            int requestId = params.getInt(PARAM_REQUEST_ID);
            Request request = requestsById.get(requestId);
            if (request != null) {
                boolean successfulResponse = false;
                boolean handledResponse = true;
                // The reply name must be the request name plus Success or Failed, for example x
                // gives xSuccess or xFailed; any other name is logged and the request stays
                // pending.
                if (name.equals(request.getName() + "Success")) {
                    successfulResponse = true;
                } else if (name.equals(request.getName() + "Failed")) {
                    successfulResponse = false;
                } else {
                    handledResponse = false;
                    logger.warn("Unexpected response. name: {}", name);
                    params = null;
                }
                if (handledResponse) {
                    final Response response;
                    if (successfulResponse) {
                        response = new Response(params, null);
                    } else {
                        // A failed reply carries its details in a nested error object, which
                        // becomes the response's Error.
                        response = new Response(null, new Error(params.getSFSObject("error")));
                    }
                    logger.trace("Received response. requestId: {}, request: {}, response: {}", requestId, request, response);
                    // notify and go
                    requestsById.remove(requestId);
                    if (request.getResponseHandler() != null) {
                        request.getResponseHandler().onResponse(request, response);
                    }
                }
            }
        }
    }


    // Private

    private void notifyErrorToAwaitingRequests(Error error) {
        // Every pending handler gets the same error, and the map is cleared once after the loop.
        for (int i = 0; i < requestsById.size(); i++) {
            Request request = requestsById.valueAt(i);
            Response response = new Response(null, error);
            if (request.getResponseHandler() != null) {
                request.getResponseHandler().onResponse(request, response);
            }
        }
        requestsById.clear();
    }
}
