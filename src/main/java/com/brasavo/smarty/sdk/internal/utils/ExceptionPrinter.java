/*
 * Prints an exception with its stack trace where it is turned into text, e.g. as a log argument.
 */
package com.brasavo.smarty.sdk.internal.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionPrinter {
    private final Throwable throwable;

    public ExceptionPrinter(Throwable throwable) {
        this.throwable = throwable;
    }

    @Override
    public String toString() {
        StringWriter text = new StringWriter();
        throwable.printStackTrace(new PrintWriter(text));
        return text.toString();
    }
}
