/*
 * Comparison of objects that may be null.
 */
package com.brasavo.smarty.sdk.internal.utils;

public class Objects {
    private Objects() {
    }

    public static boolean equal(Object a, Object b) {
        return java.util.Objects.equals(a, b);
    }
}
