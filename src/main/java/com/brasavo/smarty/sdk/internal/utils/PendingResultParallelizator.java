/*
 * Waits for several pending results that run side by side: each is registered when it starts and
 * unregistered when it finishes, and the finish action runs when the last one is unregistered.
 */
package com.brasavo.smarty.sdk.internal.utils;

import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import java.util.ArrayList;
import java.util.List;

public class PendingResultParallelizator {
    private final List<PendingResult<?>> pendingResults = new ArrayList<>();
    private Runnable onFinishAction;

    public void setOnFinishAction(Runnable onFinishAction) {
        this.onFinishAction = onFinishAction;
    }

    public List<PendingResult<?>> getPendingResults() {
        return pendingResults;
    }

    public void registerPendingResult(PendingResult<?> pendingResult) {
        pendingResults.add(pendingResult);
    }

    public void unregisterPendingResult(PendingResult<?> pendingResult) {
        if (pendingResults.remove(pendingResult) && pendingResults.isEmpty() && onFinishAction != null) {
            onFinishAction.run();
        }
    }
}
