/*
 * Creates the SDK's invitation notification channel so that invitation notifications can be posted
 * to it. register does nothing before Android O, because notification channels exist only from
 * that version on.
 */
package com.brasavo.smarty.sdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

class NotificationChannels {

    public static final String INVITATION_CHANNEL_ID = "smarty.invitation";

    public static void register(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            List<NotificationChannel> notificationChannels = new ArrayList<>();
            notificationChannels.add(createInvitationNotificationChannel(context));
            // Creating a channel with an existing id does not add a second one, so register may
            // run more than once.
            notificationManager.createNotificationChannels(notificationChannels);
        }
    }

    /**
     * High importance lets invitation notifications appear as heads-up alerts. The visible name
     * comes from a string resource, so it follows the device language.
     */
    public static NotificationChannel createInvitationNotificationChannel(Context context) {
        return new NotificationChannel(
                INVITATION_CHANNEL_ID,
                context.getString(R.string.smarty__notification_channel__invitation),
                NotificationManager.IMPORTANCE_HIGH
        );
    }

}
