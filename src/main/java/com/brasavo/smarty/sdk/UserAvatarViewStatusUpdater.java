/*
 * Mirrors the buddy manager's state onto a status image. Outside READY it shows the offline
 * drawable; in READY it subscribes to the user's own Buddy and redraws from its online flag and
 * state whenever either changes. Every path goes through onBuddyManagerStateChange: the manager
 * listener feeds it enter and exit events, and the buddy listeners feed it typed events. start
 * must be called before stop, because stop replays an exit for the current state, and in READY
 * that exit detaches the buddy listeners.
 */
package com.brasavo.smarty.sdk;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.brasavo.smarty.sdk.internal.sm.Event;

/**
 * Supports showing the logged user status update in the view.
 */
class UserAvatarViewStatusUpdater {

    //
    // Private fields
    //

    private Smarty smarty;
    /**
     * Target view whose drawable is replaced on every state or buddy change.
     */
    private ImageView imageStatus;
    private ResourcesProvider resourcesProvider;
    /**
     * Passed unchanged to every getBuddyStateDrawable call, so all status images share one size.
     */
    private ResourceSize size;

    /**
     * The three listeners are created once and held, so the same instances can later be removed.
     */
    private BuddyManager.StateListener buddyManagerStateListener;
    private Buddy.OnlineStateListener buddyOnlineStateListener;
    private Buddy.DataUpdateListener buddyDataUpdateListener;


    //
    // Constructors
    //

    public UserAvatarViewStatusUpdater(final ResourceSize size, final Smarty smarty, final ImageView imageStatus) {
        this.smarty = smarty;
        this.imageStatus = imageStatus;

        // Drawables are resolved from the view's own context.
        this.resourcesProvider = new ResourcesProvider(imageStatus.getContext());
        this.size = size;

        this.buddyManagerStateListener = createBuddyManagerStateListener();
        this.buddyOnlineStateListener = createBuddyOnlineStateListener();
        this.buddyDataUpdateListener = createBuddyDataUpdateListener();
    }


    //
    // Public methods
    //

    /**
     * Starts managing the view state.
     */
    public void start() {
        // After registering, the current state is replayed as an enter event, so the image is
        // correct at once rather than after the next transition.
        this.smarty.getBuddyManager().addStateListener(this.buddyManagerStateListener);
        onBuddyManagerStateChange(this.smarty.getBuddyManager().getState(), Event.<BuddyStateEventType>enterEvent(null));
    }

    /**
     * Stops managing the view state.
     */
    public void stop() {
        // Unregisters first, then synthesizes an exit for the current state. In READY this
        // detaches the buddy listeners; in the other states exit has no effect.
        this.smarty.getBuddyManager().removeStateListener(this.buddyManagerStateListener);
        onBuddyManagerStateChange(this.smarty.getBuddyManager().getState(), Event.<BuddyStateEventType>exitEvent());
    }


    //
    // Private types
    //

    private enum BuddyStateEventType {
        BUDDY_ONLINE_STATE_CHANGED,
        BUDDY_DATA_CHANGED,
    }


    //
    // Private methods
    //

    private void onBuddyManagerStateChange(final BuddyManager.State buddyManagerState, final Event<BuddyStateEventType> event) {
        // The event is routed by the manager state, not by the event itself. Buddy events
        // therefore re-read the manager state before dispatching here.
        switch (buddyManagerState) {
            case NOT_CONNECTED:
            case NOT_AUTHENTICATED:
            case INITIALIZING: {
                if (event.isEnter()) {
                    // A null buddy state together with false gives the offline image used while no
                    // own buddy is available.
                    final Drawable drawable = this.resourcesProvider.getBuddyStateDrawable(false, null, this.size);
                    this.imageStatus.setImageDrawable(drawable);
                }
                break;
            }

            case READY: {
                if (event.isEnter()) {
                    // Listeners attach only on READY entry, so buddy events can only arrive while
                    // READY is current.
                    final Buddy buddy = this.smarty.getBuddyManager().getMySelf();
                    buddy.addOnlineStateListener(this.buddyOnlineStateListener);
                    buddy.addDataUpdateListener(this.buddyDataUpdateListener);

                    final Drawable drawable = this.resourcesProvider.getBuddyStateDrawable(buddy.isOnline(), buddy.getState(), this.size);
                    this.imageStatus.setImageDrawable(drawable);
                }
                else if (event.isExit()) {
                    // Listeners are removed from whatever getMySelf returns at exit time, so it
                    // must be the same Buddy they were added to on entry.
                    final Buddy buddy = this.smarty.getBuddyManager().getMySelf();
                    buddy.removeOnlineStateListener(this.buddyOnlineStateListener);
                    buddy.removeDataUpdateListener(this.buddyDataUpdateListener);
                }
                else if (event.getType() == BuddyStateEventType.BUDDY_ONLINE_STATE_CHANGED || event.getType() == BuddyStateEventType.BUDDY_DATA_CHANGED) {
                    final Buddy buddy = this.smarty.getBuddyManager().getMySelf();
                    final Drawable drawable = this.resourcesProvider.getBuddyStateDrawable(buddy.isOnline(), buddy.getState(), this.size);
                    this.imageStatus.setImageDrawable(drawable);
                }
                break;
            }
        }
    }

    private BuddyManager.StateListener createBuddyManagerStateListener() {
        return new BuddyManager.StateListener() {
            @Override
            public void onStateEnter(final BuddyManager buddyManager, final BuddyManager.State state) {
                onBuddyManagerStateChange(state, Event.<BuddyStateEventType>enterEvent(null));
            }
            @Override
            public void onStateExit(final BuddyManager buddyManager, final BuddyManager.State state) {
                onBuddyManagerStateChange(state, Event.<BuddyStateEventType>exitEvent());
            }
        };
    }

    private Buddy.OnlineStateListener createBuddyOnlineStateListener() {
        return new Buddy.OnlineStateListener() {
            @Override
            public void onBuddyOnlineStateChanged(final Buddy buddy) {
                // The buddy argument goes only into the event; the redraw always uses getMySelf.
                onBuddyManagerStateChange(smarty.getBuddyManager().getState(),
                        Event.createEvent(BuddyStateEventType.BUDDY_ONLINE_STATE_CHANGED, buddy, null));
            }
        };
    }

    private Buddy.DataUpdateListener createBuddyDataUpdateListener() {
        return new Buddy.DataUpdateListener() {
            @Override
            public void onBuddyDataUpdate(final Buddy buddy) {
                onBuddyManagerStateChange(smarty.getBuddyManager().getState(),
                        Event.createEvent(BuddyStateEventType.BUDDY_DATA_CHANGED, buddy, null));
            }
        };
    }

}
