/*
 * Adapts GameRoom.MessageListener to a DelegateCallbackOOO by passing the room, data and sender to
 * delegate.call inside Sync.run, along with a Profiler. The integer given at construction serves
 * as both the hash code and the equality key. Because of that, two wrappers built with the same
 * number count as the same listener, and a new wrapper can match one that is already registered.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOOO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Interface wrapper to give interface functionality to java application for Unity game client.
 */

public class GameRoomMessageListenerOnMessageUnity implements GameRoom.MessageListener {
    /**
     * Named after the listener interface, so trace level on that category turns on the profiling
     * done in onMessage.
     */
    public static final Logger logger = LoggerFactory.getLogger(GameRoom.MessageListener.class);

    private DelegateCallbackOOO delegate;

    private int hashCode;

    public GameRoomMessageListenerOnMessageUnity(int hashCode, DelegateCallbackOOO delegate) {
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

        GameRoomMessageListenerOnMessageUnity that = (GameRoomMessageListenerOnMessageUnity) o;

        return hashCode == that.hashCode;

    }

    @Override
    public void onMessage(final com.brasavo.smarty.sdk.GameRoom gameRoom, final com.brasavo.smarty.sdk.Data data, final com.brasavo.smarty.sdk.User user) {
        // Profiling is active only when trace logging is enabled, and the profiler is logged once
        // Sync.run returns.
        Profiler profiler = new Profiler("GameRoomMessageListenerOnMessageUnity.onMessage",
				logger.isTraceEnabled());
        Sync.run(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                delegate.call(gameRoom, data, user);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    public DelegateCallbackOOO getDelegate() {
        return delegate;
    }
}
