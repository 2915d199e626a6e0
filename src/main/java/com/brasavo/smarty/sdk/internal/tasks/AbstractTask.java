/*
 * Keeps a task's listeners and state. A subclass runs its work in run and reports it with done;
 * cancel calls performCancel once, and the subclass calls cancellingComplete when it has stopped
 * (at once by default). A task finishes or is cancelled only once: done after cancel is ignored.
 */
package com.brasavo.smarty.sdk.internal.tasks;

import com.brasavo.smarty.sdk.Error;

public abstract class AbstractTask<ResultType> implements Task<ResultType> {
    private OnFinishListener<ResultType> onFinishListener;
    private OnCancelListener onCancelListener;
    private boolean done;
    private boolean cancelled;

    @Override
    public void setOnFinishListener(OnFinishListener<ResultType> listener) {
        this.onFinishListener = listener;
    }

    @Override
    public void setOnCancelListener(OnCancelListener listener) {
        this.onCancelListener = listener;
    }

    /**
     * Tasks that take no parameter ignore it.
     */
    @Override
    public void setParam(Object param) {
    }

    @Override
    public void cancel() {
        if (done || cancelled) {
            return;
        }
        cancelled = true;
        performCancel();
    }

    @Override
    public boolean isDone() {
        return done;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    protected void performCancel() {
        cancellingComplete();
    }

    protected void cancellingComplete() {
        if (onCancelListener != null) {
            onCancelListener.onCancel();
        }
    }

    protected void done(ResultType result, Error error) {
        if (done || cancelled) {
            return;
        }
        done = true;
        if (onFinishListener != null) {
            onFinishListener.onFinish(result, error);
        }
    }
}
