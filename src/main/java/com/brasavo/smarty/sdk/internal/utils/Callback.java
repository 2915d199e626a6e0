/*
 * Receives the result of an operation that finishes later.
 */
package com.brasavo.smarty.sdk.internal.utils;

public interface Callback<T> {
    void onFinish(T result);
}
