/*
 * Sends messages to the Unity game that hosts the SDK: each goes to a method of one of its game
 * objects, as text.
 */
package com.brasavo.smarty.sdk.internal.unity;

import com.unity3d.player.UnityPlayer;

public class UnityUtils {
    public static void sendMessage(String gameObject, String method, String message) {
        UnityPlayer.UnitySendMessage(gameObject, method, message);
    }
}
