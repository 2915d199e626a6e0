/*
 * Starts the SDK's tasks and hands back their pending results.
 */
package com.brasavo.smarty.sdk.internal.tasks;

import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskManager {
    private static final Logger logger = LoggerFactory.getLogger(TaskManager.class);

    public <ResultType> PendingResult<ResultType> runTask(Task<ResultType> task) {
        logger.trace("Run task: {}", task);
        task.run();
        return task;
    }
}
