/*
 * Turns received lobby invitations into system notifications, and turns the user's taps on them
 * back into invitation replies. Construction reads the app's ApplicationInfo, whose label becomes
 * the notification text. init then registers notification channels, the invitation-manager
 * listeners and a local broadcast receiver. Each received lobby invitation gets an
 * InvitationNotification kept in a map under its invitation id. Expiration ticks update it, a
 * reply cancels and removes it, and the manager leaving READY cancels them all. Accept, Block and
 * Reject broadcasts arrive through the Listener methods, which look the invitation up again by id
 * and send the reply.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brasavo.smarty.sdk.internal.sm.Event;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class InvitationNotificationsHandler implements InvitationLocalNotificationBroadcastReceiver.Listener {
    private static final Logger logger = LoggerFactory.getLogger(InvitationNotificationsHandler.class);

    public InvitationNotificationsHandler(Context context, Smarty smarty,
            int appNotificationIconResId, int appNotificationSoundResId) {
        this.smarty = smarty;
        this.context = context;

        // A missing own package is treated as fatal, so construction throws rather than leave
        // applicationInfo null.
        String applicationId = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        try {
            applicationInfo = packageManager.getApplicationInfo(applicationId, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException exception) {
            logger.error("Failed to get application info.", exception);
            throw new RuntimeException("Failed to get application info", exception);
        }
        this.appNotificationIconResId = appNotificationIconResId;
        this.appNotificationSoundResId = appNotificationSoundResId;
        // Maps each invitation id to its live notification; it is filled on receive and emptied on
        // reply and on leaving READY.
        this.notifications = new HashMap<>();

        invitationManagerStateListener = createInvitationManagerStateListener();
        invitationReceivingListener = createInvitationReceivingListener();
        broadcastReceiver = new InvitationLocalNotificationBroadcastReceiver();
        broadcastReceiver.setListener(this);
        intentFilter = InvitationLocalNotificationBroadcastReceiver.intentFilter();

        // Listeners, receiver and filter are all created before init registers them, so no
        // registration receives a null field.
        init();
    }

    private void init() {
        NotificationChannels.register(context);
        smarty.getInvitationManager().addStateListener(invitationManagerStateListener);
        smarty.getInvitationManager().addInvitationReceivingListener(invitationReceivingListener);
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);
    }

    private InvitationManager.StateListener createInvitationManagerStateListener() {
        return new InvitationManager.StateListener() {
            @Override
            public void onStateEnter(InvitationManager invitationManager, InvitationManager.State state) {
                onInvitationManagerStateChange(state, Event.<Void>enterEvent(null));
            }

            @Override
            public void onStateExit(InvitationManager invitationManager, InvitationManager.State state) {
                onInvitationManagerStateChange(state, Event.<Void>exitEvent());
            }
        };
    }

    /**
     * Only leaving READY has an effect: every notification still in the map is cancelled, and the
     * map is emptied.
     */
    private void onInvitationManagerStateChange(InvitationManager.State state, Event<Void> event) {
        switch (state) {
            case READY:
                if (event.isExit()) {
                    cleanupNotifications();
                }
                break;
            default:
                break;
        }
    }

    private InvitationManager.InvitationReceivingListener createInvitationReceivingListener() {
        return new InvitationManager.InvitationReceivingListener() {
            @Override
            public void onReceiveInvitation(InvitationManager invitationManager, Invitation invitation) {
                // Only invitations whose "$type" data equals the LOBBY type are handled; the same
                // check guards the tick and reply callbacks, so other types never enter the map.
                if (!invitation.getData().getString("$type").equals(InvitationType.LOBBY.toString())) {
                    return;
                }
                ResourcesProvider resourcesProvider = new ResourcesProvider(context);
                int id = invitation.getId();
                Resource largeIconResource = resourcesProvider
                        .getAvatarResource(invitation.getInviter().getProfile(), ResourceSize.NORMAL);
                String title = invitation.getInviter().getProfile().getDisplayName();
                String content = InvitationNotificationsHandler.this.applicationInfo
                        .loadLabel(context.getPackageManager()).toString();
                // The flag is true when the inviter is found by name among buddies and is
                // blocked, and in that case the notification is built without a Block action.
                Buddy inviterBuddy = smarty.getBuddyManager()
                        .getBuddyByName(invitation.getInviter().getName());
                boolean buddyIsBlocked = inviterBuddy != null && inviterBuddy.isBlocked();
                // The channel id passed here is used only on Android O and later.
                InvitationNotification notification = new InvitationNotification(context, id,
                        NotificationChannels.INVITATION_CHANNEL_ID, appNotificationIconResId, largeIconResource,
                        title, content, appNotificationSoundResId, buddyIsBlocked);
                // Stored before show() so that later ticks and the reply can find it. A second
                // invitation with the same id replaces the map entry, without cancelling the
                // earlier notification.
                notifications.put(id, notification);
                notification.show();
            }

            @Override
            public void onReceivedInvitationExpirationTick(InvitationManager invitationManager,
                    Invitation invitation) {
                if (!invitation.getData().getString("$type").equals(InvitationType.LOBBY.toString())) {
                    return;
                }
                InvitationNotification notification = notifications.get(invitation.getId());
                // Passes the answer window as total, along with the remaining seconds;
                // InvitationNotification compares the two to decide whether to re-post.
                long seconds = getRemainingSeconds(invitation);
                notification.update(invitation.getSecondsForAnswer(), seconds);
            }

            @Override
            public void onReceivedInvitationReply(InvitationManager invitationManager, Invitation invitation) {
                if (!invitation.getData().getString("$type").equals(InvitationType.LOBBY.toString())) {
                    return;
                }
                InvitationNotification notification = notifications.get(invitation.getId());
                // Cancelling removes the posted notification or stops the icon load; the entry is
                // then dropped from the map.
                notification.cancel();
                notifications.remove(invitation.getId());
            }
        };
    }

    /**
     * cancel does not modify the map, so the loop iterates the entries directly and clears the map
     * afterwards.
     */
    private void cleanupNotifications() {
        for (Map.Entry<Integer, InvitationNotification> entry : notifications.entrySet()) {
            entry.getValue().cancel();
        }
        notifications.clear();
    }

    @Override
    public void onInvitationNotificationAccept(int invitationId) {
        // -1 is treated as no invitation id and is only logged; the same guard and lookup open all
        // three listener methods.
        if (invitationId == -1) {
            logger.error("Unknown invitation deleted. invitationId: {}", invitationId);
            return;
        }
        // The invitation is fetched from the manager rather than from the map, so a reply does not
        // depend on the notification entry still being present.
        Invitation invitation = smarty.getInvitationManager().getReceivedInvitation(invitationId);
        if (invitation == null) {
            logger.error("Failed to find invitation. invitationId: {}", invitationId);
            return;
        }
        // Sends an ACCEPT reply with empty data, then uses the lobby room id and password stored
        // in the invitation data to ask the game to join that room.
        InvitationReply reply = new InvitationReply(InvitationReply.Type.ACCEPT, new Data());
        smarty.getInvitationManager().sendInvitationReply(invitation, reply);
        Data data = invitation.getData();
        Integer lobbyRoomId = data.getInt("lobbyRoomId");
        String lobbyRoomPassword = data.getString("lobbyRoomPassword");
        GameBroadcastReceiver.broadcastGameJoin(context, lobbyRoomId, lobbyRoomPassword);
    }

    @Override
    public void onInvitationNotificationBlock(int invitationId) {
        if (invitationId == -1) {
            logger.error("Unknown invitation deleted. invitationId: {}", invitationId);
            return;
        }
        Invitation invitation = smarty.getInvitationManager().getReceivedInvitation(invitationId);
        if (invitation == null) {
            logger.error("Failed to find invitation. invitationId: {}", invitationId);
            return;
        }
        // Refuses the invitation, then blocks the inviter by name: a new blocked buddy is added
        // when none exists, otherwise the existing buddy is marked blocked.
        InvitationReply reply = new InvitationReply(InvitationReply.Type.REFUSE, new Data());
        smarty.getInvitationManager().sendInvitationReply(invitation, reply);
        Buddy buddy = smarty.getBuddyManager().getBuddyByName(invitation.getInviter().getName());
        if (buddy == null) {
            smarty.getBuddyManager().addBlockedBuddy(invitation.getInviter().getName());
        } else {
            buddy.setBlocked(true);
        }
    }

    @Override
    public void onInvitationNotificationReject(int invitationId) {
        if (invitationId == -1) {
            logger.error("Unknown invitation deleted. invitationId: {}", invitationId);
            return;
        }
        Invitation invitation = smarty.getInvitationManager().getReceivedInvitation(invitationId);
        if (invitation == null) {
            logger.error("Failed to find invitation. invitationId: {}", invitationId);
            return;
        }
        // Reject only sends a REFUSE reply and leaves the buddy list untouched.
        InvitationReply reply = new InvitationReply(InvitationReply.Type.REFUSE, new Data());
        smarty.getInvitationManager().sendInvitationReply(invitation, reply);
    }

    /**
     * Counts the seconds left until the invitation's date plus its answer window, truncated by
     * integer division and clamped at zero. Example: with 30 seconds to answer and 12500 ms
     * elapsed since the date, (30000 - 12500) / 1000 gives 17; any time past the deadline gives 0.
     */
    private long getRemainingSeconds(Invitation invitation) {
        Date now = new Date();
        return Math.max((invitation.getDate().getTime() + invitation.getSecondsForAnswer() * 1000
                - now.getTime()) / 1000, 0);
    }

    private Smarty smarty;
    private Context context;
    private ApplicationInfo applicationInfo;
    private int appNotificationIconResId;
    private int appNotificationSoundResId;

    private Map <Integer, InvitationNotification> notifications;
    private InvitationManager.StateListener invitationManagerStateListener;
    private InvitationManager.InvitationReceivingListener invitationReceivingListener;
    private InvitationLocalNotificationBroadcastReceiver broadcastReceiver;
    private IntentFilter intentFilter;
}
