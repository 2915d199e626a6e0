/*
 * Runs the Unity game's callbacks one at a time: whatever thread an event comes from, a callback
 * starts only when the one before it has returned. The profiler marks when the turn came.
 */
package com.brasavo.smarty.sdk.internal.utils;

public class Sync {
    private static final Object lock = new Object();

    public interface Func<T, E extends Exception> {
        T apply() throws E;
    }

    /**
     * exceptionClass names the exception that func may throw; it reaches the caller unchanged.
     */
    public static <T, E extends Exception> T run(Func<T, E> func, Class<E> exceptionClass, Profiler profiler)
            throws E {
        synchronized (lock) {
            profiler.mark("turn");
            return func.apply();
        }
    }
}
