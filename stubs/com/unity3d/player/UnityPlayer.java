/*
 * Stand-in for Unity's player (com.unity3d.player.UnityPlayer), which hosts the game that loads
 * these plug-ins. Unity is not rebuilt here: this keeps the activity Unity would set and prints and
 * records each message that Unity would receive.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Each message received, as {object, method, message}. */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<>());

    public static void UnitySendMessage(String object, String method, String message) {
        System.out.println("Unity <- " + object + "." + method + "(" + message + ")");
        messages.add(new String[]{object, method, message});
    }
}
