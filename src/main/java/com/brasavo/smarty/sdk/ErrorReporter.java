/*
 * Receives the runtime exceptions that ErrorHandler reports when the SDK is used incorrectly.
 * ErrorHandler.DEFAULT_ERROR_REPORTER rethrows them; an app may set its own.
 */
package com.brasavo.smarty.sdk;

public interface ErrorReporter {
    void onError(RuntimeException e);
}
