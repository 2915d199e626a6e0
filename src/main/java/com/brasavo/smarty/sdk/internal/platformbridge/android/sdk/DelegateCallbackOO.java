/*
 * A callback of the Unity game that takes two arguments; the game implements it and hands it to a
 * *Unity listener wrapper, which calls it when its event happens.
 */
package com.brasavo.smarty.sdk.internal.platformbridge.android.sdk;

public interface DelegateCallbackOO {
    void call(Object arg1, Object arg2);
}
