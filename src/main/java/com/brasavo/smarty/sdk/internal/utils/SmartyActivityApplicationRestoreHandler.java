/*
 * Tells an SDK screen whether to go on with its creation. After Android killed the app, it may
 * restore a screen into a new process (an application restore) before the game runs again; the
 * SDK's Smarty is built from the game's (Unity's) activity, so without it the screen has nothing
 * to show and finishes instead.
 */
package com.brasavo.smarty.sdk.internal.utils;

import com.unity3d.player.UnityPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmartyActivityApplicationRestoreHandler {
    private static final Logger logger = LoggerFactory.getLogger(SmartyActivityApplicationRestoreHandler.class);

    public boolean shouldPerformCreate() {
        if (UnityPlayer.currentActivity == null) {
            logger.warn("Application restored without the game: the screen finishes.");
            return false;
        }
        return true;
    }
}
