/*
 * Adapts GameRoom.UserResourcesLoadedListener to a DelegateCallbackOO by passing the room and the
 * user whose resources loaded to delegate.call through Sync.run. A Profiler, active only when
 * trace logging is on, is logged after the call. The integer given at construction is both the
 * hash code and the only thing equals compares. That lets a new wrapper with the same number match
 * one that is already registered.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Interface wrapper to give interface functionality to java application for Unity game client.
 */

public class GameRoomUserResourcesLoadedListenerOnUserResourcesLoadedUnity implements GameRoom.UserResourcesLoadedListener {
    /**
     * Named after the listener interface, so trace level on that category enables the profiling
     * below.
     */
    public static final Logger logger = LoggerFactory.getLogger(GameRoom.UserResourcesLoadedListener.class);

    private DelegateCallbackOO delegate;

    private int hashCode;

    public GameRoomUserResourcesLoadedListenerOnUserResourcesLoadedUnity(int hashCode, DelegateCallbackOO delegate) {
        this.hashCode = hashCode;
        this.delegate = delegate;
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GameRoomUserResourcesLoadedListenerOnUserResourcesLoadedUnity that = (GameRoomUserResourcesLoadedListenerOnUserResourcesLoadedUnity) o;

        // The delegate plays no part in equality, so wrappers with the same number but different
        // delegates still count as equal.
        return hashCode == that.hashCode;

    }

    @Override
    public void onUserResourcesLoaded(final com.brasavo.smarty.sdk.GameRoom gameRoom, final com.brasavo.smarty.sdk.User user) {
        Profiler profiler = new Profiler("GameRoomUserResourcesLoadedListenerOnUserResourcesLoadedUnity.onUserResourcesLoaded",
				logger.isTraceEnabled());
        Sync.run(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                delegate.call(gameRoom, user);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    public DelegateCallbackOO getDelegate() {
        return delegate;
    }
}
