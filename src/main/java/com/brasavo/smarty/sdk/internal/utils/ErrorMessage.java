/*
 * Builds the text of an error in three parts: what was being done, what went wrong and how to
 * mend it. Each part is a format string with its arguments (Locale.US), or plain text without.
 */
package com.brasavo.smarty.sdk.internal.utils;

import java.util.Locale;

public class ErrorMessage {
    private final StringBuilder text = new StringBuilder();

    private ErrorMessage() {
    }

    public static ErrorMessage withContext(String format, Object... args) {
        return new ErrorMessage().append("Context: ", format, args);
    }

    public ErrorMessage withCause(String format, Object... args) {
        return append(" Cause: ", format, args);
    }

    public ErrorMessage withSolution(String format, Object... args) {
        return append(" Solution: ", format, args);
    }

    public ErrorMessage withSolutionReportBug() {
        return withSolution("This is a bug of the SDK, please report it.");
    }

    private ErrorMessage append(String part, String format, Object... args) {
        text.append(part).append(args.length == 0 ? format : String.format(Locale.US, format, args));
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
