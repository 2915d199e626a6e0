/*
 * Android broadcast receiver that turns three invitation notification actions (accept, block and
 * reject) into calls on one optional listener, each passing the invitation id from the intent.
 * intentFilter builds the matching filter to register the receiver with, and onReceive picks the
 * callback by comparing the intent's action.
 */
package com.brasavo.smarty.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Subscribe to receiver to notification action is executed.
 */

public class InvitationLocalNotificationBroadcastReceiver extends BroadcastReceiver {
    private static final Logger logger = LoggerFactory.getLogger(InvitationLocalNotificationBroadcastReceiver.class);
    private Listener listener;

    /**
     * A new filter is built on every call and lists exactly the three actions that onReceive
     * dispatches on.
     */
    public static IntentFilter intentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(InvitationNotificationBroadcastReceiver.ACTION_ACCEPT);
        intentFilter.addAction(InvitationNotificationBroadcastReceiver.ACTION_BLOCK);
        intentFilter.addAction(InvitationNotificationBroadcastReceiver.ACTION_REJECT);
        return intentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.debug("Received intent: {}", intent);
        String action = intent.getAction();
        // An action not listed in intentFilter matches no branch and is ignored after the debug
        // log.
        if (action.equals(InvitationNotificationBroadcastReceiver.ACTION_ACCEPT)) {
            // An intent without an "InvitationId" extra yields -1, and the listener still receives
            // it.
            int invitationId = intent.getIntExtra("InvitationId", -1);
            // With no listener set, the intent is only logged; nothing is queued for a listener
            // that is set later.
            if (null != listener) {
                listener.onInvitationNotificationAccept(invitationId);
            }
        } else if (action.equals(InvitationNotificationBroadcastReceiver.ACTION_BLOCK)) {
            int invitationId = intent.getIntExtra("InvitationId", -1);
            if (null != listener) {
                listener.onInvitationNotificationBlock(invitationId);
            }
        } else if (action.equals(InvitationNotificationBroadcastReceiver.ACTION_REJECT)) {
            int invitationId = intent.getIntExtra("InvitationId", -1);
            if (null != listener) {
                listener.onInvitationNotificationReject(invitationId);
            }
        }
    }

    public Listener getListener() {
        return listener;
    }

    /**
     * Replaces any previous listener, since only one is held; passing null stops all callbacks.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onInvitationNotificationAccept(int invitationId);

        void onInvitationNotificationBlock(int invitationId);

        void onInvitationNotificationReject(int invitationId);
    }
}
