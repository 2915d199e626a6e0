/*
 * Keeps the local user's own buddy marked online while the buddy manager is READY. Entering READY
 * sets it online and subscribes to its online-state changes. Each change is fed back through the
 * same state handler as a custom event, which sets it online again. Leaving READY unsubscribes.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.sm.Event;

class KeepBuddyOnline {
    private enum BuddyStateEventType {
        BUDDY_ONLINE_STATE_CHANGED,
    }

    public KeepBuddyOnline(Smarty smarty) {
        this.smarty = smarty;
        this.buddyManagerStateListener = createBuddyManagerStateListener();
        this.buddyOnlineStateListener = createBuddyOnlineStateListener();

        init();
    }

    private void init() {
        smarty.getBuddyManager().addStateListener(buddyManagerStateListener);
    }

    private BuddyManager.StateListener createBuddyManagerStateListener() {
        return new BuddyManager.StateListener() {
            @Override
            public void onStateEnter(BuddyManager buddyManager, BuddyManager.State state) {
                onBuddyManagerStateChange(state, Event.<BuddyStateEventType>enterEvent(null));
            }

            @Override
            public void onStateExit(BuddyManager buddyManager, BuddyManager.State state) {
                onBuddyManagerStateChange(state, Event.<BuddyStateEventType>exitEvent());
            }
        };
    }

    private void onBuddyManagerStateChange(BuddyManager.State state, Event<BuddyStateEventType> event) {
        switch (state) {
            case READY:
                if (event.isEnter()) {
                    Buddy mySelf = smarty.getBuddyManager().getMySelf();
                    // Checking first avoids calling setOnline, and any change notification that
                    // call might cause, when the buddy is already online.
                    if (!mySelf.isOnline()) {
                        mySelf.setOnline(true);
                    }
                    mySelf.addOnlineStateListener(buddyOnlineStateListener);
                    // Started.
                } else if (event.isExit()) {
                    // Stopped.
                    Buddy mySelf = smarty.getBuddyManager().getMySelf();
                    mySelf.removeOnlineStateListener(buddyOnlineStateListener);
                } else if (event.getType() == BuddyStateEventType.BUDDY_ONLINE_STATE_CHANGED) {
                    Buddy mySelf = smarty.getBuddyManager().getMySelf();
                    // This step undoes an outside switch to offline; the isOnline check also stops
                    // the listener from setting it again once the buddy reports online.
                    if (!mySelf.isOnline()) {
                        mySelf.setOnline(true);
                    }
                }
                break;
            default:
                break;
        }
    }

    private Buddy.OnlineStateListener createBuddyOnlineStateListener() {
        return new Buddy.OnlineStateListener() {
            @Override
            public void onBuddyOnlineStateChanged(Buddy buddy) {
                // The manager's current state is passed in, so a change that arrives outside READY
                // falls to the default branch and is ignored.
                KeepBuddyOnline.this.onBuddyManagerStateChange(smarty.getBuddyManager().getState(),
                        Event.createEvent(BuddyStateEventType.BUDDY_ONLINE_STATE_CHANGED, buddy, null));
            }
        };
    }

    private Smarty smarty;
    private BuddyManager.StateListener buddyManagerStateListener;
    private Buddy.OnlineStateListener buddyOnlineStateListener;
}
