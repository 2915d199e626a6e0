/*
 * Holds one named request to a SmartFoxServer, with its parameter object fixed at construction,
 * plus user data and a response handler that can be attached or replaced later through setters.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.Locale;

class Request {
    private String name;
    private ISFSObject params;
    private Object userData;
    private ResponseHandler responseHandler;

    /**
     * Starts with an empty SFSObject, so callers can fill parameters through getParams() without
     * supplying an object.
     */
    public Request(String name) {
        this(name, new SFSObject());
    }

    public Request(String name, ISFSObject params) {
        this.name = name;
        this.params = params;
    }

    public String getName() {
        return this.name;
    }

    public ISFSObject getParams() {
        return this.params;
    }

    public Object getUserData() {
        return this.userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    public ResponseHandler getResponseHandler() {
        return this.responseHandler;
    }

    public void setResponseHandler(ResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    @Override
    public String toString() {
        // A null params prints as "null" here rather than having getDump called on it.
        return String.format(Locale.US, "(%s name: %s, params: %s)",
                getClass().getSimpleName(),
                name,
                params != null ? params.getDump(true) : params);
    }
}
