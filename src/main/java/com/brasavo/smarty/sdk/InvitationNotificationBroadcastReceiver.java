/*
 * Receives the actions of invitation notifications (accept, block and reject, the last when the
 * notification is swiped away), which the system delivers through the pending intents made from
 * the intents below, and hands each on inside the app as a local broadcast with the same action
 * and invitation id, for InvitationLocalNotificationBroadcastReceiver.
 */
package com.brasavo.smarty.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class InvitationNotificationBroadcastReceiver extends BroadcastReceiver {
    static final String ACTION_ACCEPT = "com.brasavo.smarty.sdk.ActionNotificationAccept";
    static final String ACTION_BLOCK = "com.brasavo.smarty.sdk.ActionNotificationBlock";
    static final String ACTION_REJECT = "com.brasavo.smarty.sdk.ActionNotificationReject";

    static Intent acceptIntent(Context context, int invitationId) {
        return intent(context, ACTION_ACCEPT, invitationId);
    }

    static Intent blockIntent(Context context, int invitationId) {
        return intent(context, ACTION_BLOCK, invitationId);
    }

    static Intent rejectIntent(Context context, int invitationId) {
        return intent(context, ACTION_REJECT, invitationId);
    }

    private static Intent intent(Context context, String action, int invitationId) {
        Intent intent = new Intent(context, InvitationNotificationBroadcastReceiver.class);
        intent.setAction(action);
        intent.putExtra("InvitationId", invitationId);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent localIntent = new Intent(intent.getAction());
        localIntent.putExtra("InvitationId", intent.getIntExtra("InvitationId", -1));
        LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
    }
}
