/*
 * An operation the TaskManager runs, whose outcome comes as a PendingResult. A task in a
 * TaskSequence gets the previous task's result as its parameter before it runs.
 */
package com.brasavo.smarty.sdk.internal.tasks;

import com.brasavo.smarty.sdk.pendingresult.PendingResult;

public interface Task<ResultType> extends PendingResult<ResultType> {

    void setParam(Object param);

    void run();
}
