/*
 * A task that fails with a known error without doing anything, e.g. for a request that is refused
 * before it is sent. The error is posted to the event loop, so the caller of runTask has set its
 * listener by then.
 */
package com.brasavo.smarty.sdk.internal.tasks;

import com.brasavo.smarty.sdk.Error;
import com.brasavo.smarty.sdk.internal.utils.EventLoop;

public class ErrorTask<ResultType> extends AbstractTask<ResultType> {
    private final Error error;
    private final EventLoop.Handler handler;

    public ErrorTask(Error error, EventLoop.Handler handler) {
        this.error = error;
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.postEvent(new Runnable() {
            @Override
            public void run() {
                done(null, error);
            }
        });
    }
}
