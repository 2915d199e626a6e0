/*
 * The server's answer to a Request: its params on success, or an Error on failure.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.Locale;

class Response {
    private ISFSObject params;
    private Error error;

    Response(ISFSObject params, Error error) {
        this.params = params;
        this.error = error;
    }

    ISFSObject getParams() {
        return params;
    }

    Error getError() {
        return error;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "(%s params: %s, error: %s)", getClass().getSimpleName(),
                params != null ? params.getDump(true) : null, error);
    }
}
