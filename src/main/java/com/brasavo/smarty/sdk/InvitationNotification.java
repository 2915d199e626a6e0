/*
 * Shows one game-invitation notification per instance and drives it through a small state machine
 * of idle, loading and showing. The constructor prepares a single NotificationCompat.Builder and
 * starts the machine in IDLE. show, update and cancel, along with the Picasso Target callbacks,
 * each become an event for the same handler. A show first loads the inviter's large icon, then
 * posts the notification once the icon arrives or fails. Later countdown ticks re-post it silently
 * with a remaining-seconds subtext. Cancel from loading or showing returns to IDLE, and the exit
 * steps stop the icon request or remove the posted notification.
 */
package com.brasavo.smarty.sdk;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.brasavo.smarty.sdk.internal.sm.Command;
import com.brasavo.smarty.sdk.internal.sm.Event;
import com.brasavo.smarty.sdk.internal.sm.StateMachine;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

class InvitationNotification implements Target {
    /**
     * The tag and the invitation id together identify the posted notification, so every notify and
     * cancel call must pass the same pair.
     */
    private static final String NOTIFICATION_TAG_GAME_INVITATION = "SmartySDK.Notification.GameInvitation";

    public InvitationNotification(Context context, int id, String consoleChannelId,
            int appNotificationIconResId, Resource largeIconResource,
            String title, String content, int appNotificationSoundResId, boolean buddyIsBlocked) {
        this.context = context;
        this.id = id;
        this.largeIconResource = largeIconResource;
        notificationManager = NotificationManagerCompat.from(context);

        NotificationCompat.Builder builder = null;
        // From Android O a channel id is needed for the notification to appear; older releases
        // have no channels, so the channel-less constructor is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, consoleChannelId);
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        builder.setSmallIcon(appNotificationIconResId);
        builder.setContentTitle(title);
        builder.setContentText(
                context.getString(R.string.smarty__notification__content_game_invitation, content));
        builder.setShowWhen(false);
        // High priority and the message category let older releases show the invitation as
        // heads-up; only-alert-once keeps re-posts under the same tag and id from alerting again.
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
        builder.setOnlyAlertOnce(true);
        builder.setSound(
                Uri.parse("android.resource://" + context.getPackageName() + "/" + appNotificationSoundResId));
        builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_VIBRATE);
        // Tapping the body sends the same accept broadcast as the Accept button; every pending
        // intent uses the invitation id as its request code and is immutable.
        builder.setContentIntent(PendingIntent
                .getBroadcast(context, id, InvitationNotificationBroadcastReceiver.acceptIntent(context, id),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        builder.addAction(R.drawable.ic_done_32dp, context.getString(R.string.smarty__notification__action_accept),
                PendingIntent.getBroadcast(context, id,
                        InvitationNotificationBroadcastReceiver.acceptIntent(context, id),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        if (!buddyIsBlocked) {
            builder.addAction(R.drawable.ic_block_32dp, context.getString(R.string.smarty__notification__action_block),
                    PendingIntent.getBroadcast(context, id,
                            InvitationNotificationBroadcastReceiver.blockIntent(context, id),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // Swiping the notification away fires the reject broadcast.
        builder.setDeleteIntent(PendingIntent
                .getBroadcast(context, id, InvitationNotificationBroadcastReceiver.rejectIntent(context, id),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        this.notificationBuilder = builder;

        stateMachine = new StateMachine<>(this, createEventHandler());
        stateMachine.start(State.IDLE);
    }

    public void show() {
        stateMachine.handleEvent(Event.createEvent(EventType.SHOW, this, null));
    }

    public void update(long total, long seconds) {
        stateMachine.handleEvent(Event.createEvent(EventType.UPDATE, this, new long[] {total, seconds}));
    }

    public void cancel() {
        stateMachine.handleEvent(Event.createEvent(EventType.CANCEL, this, null));
    }

    /**
     * Every branch either stays put with a noop, moves with switchState, or reports an event or
     * state it does not accept.
     */
    private StateMachine.EventHandler<State, EventType> createEventHandler() {

        return new StateMachine.EventHandler<State, EventType>() {
            @Override
            public Command<State, EventType> processEvent(State state, Event<EventType> event) {
                switch (state) {
                    // IDLE reacts only to SHOW; an update or a second cancel arriving here is
                    // reported as unexpected.
                    case IDLE:
                        if (event.isEnter()) {
                            return Command.noop();
                        } else if (event.isExit()) {
                            return Command.noop();
                        } else if (EventType.SHOW.equals(event.getType())) {
                            return Command.switchState(State.LOADING, null);
                        } else {
                            return Command.unexpectedEvent(state, event);
                        }
                    case LOADING:
                        // Entering LOADING starts the avatar load with this object as the Picasso
                        // target, so the result comes back as an event through onBitmapLoaded or
                        // onBitmapFailed.
                        if (event.isEnter()) {
                            largeIconResource.load(context).into(InvitationNotification.this);
                            return Command.noop();
                        } else if (event.isExit()) {
                            // Leaving LOADING, whether by an icon result or by cancel, drops any
                            // pending request, so a late bitmap cannot post a notification after a
                            // cancel.
                            Picasso.get().cancelRequest(InvitationNotification.this);
                            return Command.noop();
                        } else if (EventType.LARGE_ICON_LOADED.equals(event.getType())) {
                            Bitmap bitmap = event.getData();
                            notificationBuilder.setLargeIcon(bitmap);
                            return Command.switchState(State.SHOWING, null);
                        } else if (EventType.LARGE_ICON_LOADING_FAILED.equals(event.getType())) {
                            return Command.switchState(State.SHOWING, null);
                        } else if (EventType.UPDATE.equals(event.getType())) {
                            return Command.noop();
                        } else if (EventType.CANCEL.equals(event.getType())) {
                            return Command.switchState(State.IDLE, null);
                        } else {
                            return Command.unexpectedEvent(state, event);
                        }
                    case SHOWING:
                        if (event.isEnter()) {
                            // Posts with everything set on the builder so far, including the large
                            // icon when it loaded.
                            notificationManager.notify(NOTIFICATION_TAG_GAME_INVITATION, id, notificationBuilder.build());
                            return Command.noop();
                        } else if (event.isExit()) {
                            // Leaving SHOWING, which only happens on cancel, removes the posted
                            // notification.
                            notificationManager.cancel(NOTIFICATION_TAG_GAME_INVITATION, id);
                            return Command.noop();
                        } else if (EventType.UPDATE.equals(event.getType())) {
                            long[] time = event.getData();
                            long total = time[0];
                            long seconds = time[1];
                            // Clearing sound and default lights and vibration keeps ticks silent,
                            // and the builder keeps these changes for every later build. Example:
                            // total 30 and seconds 25 gives 25 < 20, false, so the subtext is only
                            // stored; seconds 19 passes, and the notification is re-posted showing
                            // 19.
                            notificationBuilder.setSound(null);
                            notificationBuilder.setDefaults(0);
                            notificationBuilder.setSubText(
                                    context.getString(R.string.smarty__common__text_abbreviation_second_short, seconds));
                            // Re-post only once the first ten seconds have passed.
                            if (seconds < total - 10) {
                                notificationManager.notify(NOTIFICATION_TAG_GAME_INVITATION, id, notificationBuilder.build());
                            }
                            return Command.noop();
                        } else if (EventType.CANCEL.equals(event.getType())) {
                            return Command.switchState(State.IDLE, null);
                        } else {
                            return Command.unexpectedEvent(state, event);
                        }
                    default:
                        return Command.unexpectedState(state);
                }
            }

        };
    }

    /**
     * Each Picasso result re-enters the state machine as an event, with the bitmap as its data.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        stateMachine.handleEvent(Event.createEvent(EventType.LARGE_ICON_LOADED, this, bitmap));
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        stateMachine.handleEvent(Event.createEvent(EventType.LARGE_ICON_LOADING_FAILED, this, null));
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        // Not used
    }

    /**
     * IDLE is both the starting state and the state after any cancel.
     */
    private enum State {
        IDLE,
        LOADING,
        SHOWING,
    }

    /**
     * UPDATE carries a long array of total and remaining seconds, LARGE_ICON_LOADED carries the
     * Bitmap, and the other types carry no data.
     */
    private enum EventType {
        SHOW,
        UPDATE,
        CANCEL,
        LARGE_ICON_LOADED,
        LARGE_ICON_LOADING_FAILED,
    }

    private Context context;
    private int id;
    private Resource largeIconResource;
    private NotificationManagerCompat notificationManager;
    private StateMachine<State, EventType> stateMachine;
    /**
     * The large icon, subtext and silenced sound set in earlier states stay on this builder and
     * appear in every later notify call.
     */
    private NotificationCompat.Builder notificationBuilder;

}
