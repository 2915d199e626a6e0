/*
 * The result of an operation that finishes later: its finish listener hears the result or the
 * error once, and cancel asks the operation to stop, after which the cancel listener is told and
 * no result follows. Listeners are set before the operation can finish; results are not kept for
 * a listener set later.
 */
package com.brasavo.smarty.sdk.pendingresult;

import com.brasavo.smarty.sdk.Error;

public interface PendingResult<ResultType> {

    interface OnFinishListener<ResultType> {
        /**
         * error is null on success.
         */
        void onFinish(ResultType result, Error error);
    }

    interface OnCancelListener {
        void onCancel();
    }

    void setOnFinishListener(OnFinishListener<ResultType> listener);

    void setOnCancelListener(OnCancelListener listener);

    void cancel();

    boolean isDone();

    boolean isCancelled();
}
