/*
 * Runs one Request through RequestSender as a task: the response's params go through the
 * ResultConverter to become the task's result, and an error response finishes the task with its
 * Error. A request already sent can't be taken back: cancelling only drops its response.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.tasks.AbstractTask;
import com.smartfoxserver.v2.entities.data.ISFSObject;

class RequestTask<ResultType> extends AbstractTask<ResultType> {

    interface ResultConverter<ResultType> {
        ResultType convert(ISFSObject response);
    }

    private Request request;
    private RequestSender requestSender;
    private ResultConverter<ResultType> resultConverter;

    RequestTask(Request request, RequestSender requestSender, ResultConverter<ResultType> resultConverter) {
        this.request = request;
        this.requestSender = requestSender;
        this.resultConverter = resultConverter;
    }

    @Override
    public void run() {
        request.setResponseHandler(new ResponseHandler() {
            @Override
            public void onResponse(Request request, Response response) {
                if (response.getError() != null) {
                    done(null, response.getError());
                } else {
                    done(resultConverter.convert(response.getParams()), null);
                }
            }
        });
        requestSender.sendRequest(request);
    }
}
