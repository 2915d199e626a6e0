/*
 * Runs a list of tasks one after another as a single task, passing each task's result to the next
 * task as its parameter. The sequence's own parameter goes to the first task, and the last task's
 * result becomes the sequence's result. The first error stops the chain and finishes the sequence
 * with that error. Cancelling is forwarded to the running subtask, and the subtask's cancel
 * callback completes the cancellation.
 */
package com.brasavo.smarty.sdk.internal.tasks;

import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import java.util.Collection;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskSequence<ResultType> extends AbstractTask<ResultType> {
    public static final Logger logger = LoggerFactory.getLogger(TaskSequence.class);

    /**
     * Iterated only once per run; the iterator and currentTask keep track of the chain's progress.
     */
    private Collection<Task> tasks;
    private Iterator<Task> iterator;
    private Task currentTask;
    private Object param;

    public TaskSequence(Collection<Task> tasks) {
        this.tasks = tasks;
    }

    @Override
    public void setParam(Object param) {
        this.param = param;
    }

    @Override
    protected void performCancel() {
        logger.trace("Cancel. currentTask: {}", currentTask);
        currentTask.cancel();
    }

    @Override
    public void run() {
        // A null or empty collection finishes at once with a null result and no error.
        if (tasks == null || tasks.isEmpty()) {
            done(null, null);
            return;
        }
        iterator = tasks.iterator();
        runNext(param);
    }

    /**
     * Called again from each subtask's finish listener, so the chain moves forward by callbacks
     * rather than a loop. Example: for tasks [a, b] with param p, a gets p and returns ra, b gets
     * ra and returns rb, and the sequence finishes with rb.
     */
    private void runNext(Object previousResult) {
        if (iterator.hasNext()) {
            currentTask = iterator.next();
            currentTask.setParam(previousResult);
            currentTask.setOnFinishListener(new PendingResult.OnFinishListener() {
                @Override
                public void onFinish(Object result, com.brasavo.smarty.sdk.Error error) {
                    // Any non-null error skips the remaining tasks and finishes the sequence with
                    // no result.
                    if (error == null) {
                        runNext(result);
                    } else {
                        done(null, error);
                    }
                }
            });
            currentTask.setOnCancelListener(new PendingResult.OnCancelListener() {
                @Override
                public void onCancel() {
                    // The sequence counts as cancelled only once the running subtask reports that
                    // its cancel has finished.
                    cancellingComplete();
                }
            });
            logger.trace("Run subtask: {}", currentTask);
            // Listeners are set before run so a subtask that finishes synchronously still advances
            // the chain.
            currentTask.run();
        } else {
            //noinspection unchecked
            done((ResultType)previousResult, null);
        }
    }
}
