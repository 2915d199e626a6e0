/*
 * Two values kept together, read through the fields first and second.
 */
package com.brasavo.smarty.sdk.internal.utils;

public class Pair<F, S> extends android.util.Pair<F, S> {
    public Pair(F first, S second) {
        super(first, second);
    }
}
