/*
 * A callback of the Unity game that takes one argument; the game implements it and hands it to a
 * *Unity listener wrapper, which calls it when its event happens.
 */
package com.brasavo.smarty.sdk.internal.platformbridge.android.sdk;

public interface DelegateCallbackO {
    void call(Object arg1);
}
