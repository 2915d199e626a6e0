/*
 * Receives the Response to a Request sent through RequestSender.
 */
package com.brasavo.smarty.sdk;

interface ResponseHandler {
    void onResponse(Request request, Response response);
}
