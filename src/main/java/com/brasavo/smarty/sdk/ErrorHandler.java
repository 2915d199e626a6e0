/*
 * Holds a replaceable ErrorReporter that receives runtime exceptions caused by using the SDK
 * incorrectly. The default reporter rethrows the exception, so misuse fails loudly until the app
 * installs its own reporter.
 */
package com.brasavo.smarty.sdk;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("WeakerAccess")
public class ErrorHandler {

    public static final ErrorReporter DEFAULT_ERROR_REPORTER = new ErrorReporter() {
        @Override
        public void onError(RuntimeException e) {
            throw e;
        }
    };

    private static Logger logger = LoggerFactory.getLogger(ErrorHandler.class);
    private ErrorReporter errorReporter = DEFAULT_ERROR_REPORTER;

    public ErrorReporter getErrorReporter() {
        return errorReporter;
    }

    /**
     * Error reporter is used to report errors occurring during SDK usage
     * that are due to incorrect library usage, which can indicate errors in the code.
     */
    public void setErrorReporter(ErrorReporter errorReporter) {
        // A null reporter is refused and logged, and the previous reporter is kept, so reportError
        // never calls through a null reference.
        if (errorReporter == null) {
            logger.error("Tried to set null error reporter");
        } else {
            this.errorReporter = errorReporter;
        }
    }

    public void reportError(RuntimeException e) {
        errorReporter.onError(e);
    }
}
