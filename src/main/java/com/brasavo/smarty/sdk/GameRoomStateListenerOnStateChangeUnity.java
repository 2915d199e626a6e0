/*
 * Adapts GameRoom.StateListener to a DelegateCallbackO by passing the room to delegate.call
 * through Sync.run, with a Profiler that is active only at trace level. The integer given at
 * construction serves as the hash code and the sole equality key. Two wrappers built with the same
 * number are therefore equal, so a new wrapper can stand in for one that is already registered.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Interface wrapper to give interface functionality to java application for Unity game client.
 */

public class GameRoomStateListenerOnStateChangeUnity implements GameRoom.StateListener {
    public static final Logger logger = LoggerFactory.getLogger(GameRoom.StateListener.class);

    private DelegateCallbackO delegate;

    private int hashCode;

    public GameRoomStateListenerOnStateChangeUnity(int hashCode, DelegateCallbackO delegate) {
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

        GameRoomStateListenerOnStateChangeUnity that = (GameRoomStateListenerOnStateChangeUnity) o;

        // Equality ignores the delegate; only the number supplied at construction is compared,
        // which keeps equals consistent with hashCode.
        return hashCode == that.hashCode;

    }

    @Override
    public void onStateChange(final com.brasavo.smarty.sdk.GameRoom gameRoom) {
        // The profiler is passed into Sync.run and then logged, so its timing covers the whole
        // delegate call.
        Profiler profiler = new Profiler("GameRoomStateListenerOnStateChangeUnity.onStateChange",
				logger.isTraceEnabled());
        Sync.run(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                delegate.call(gameRoom);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    public DelegateCallbackO getDelegate() {
        return delegate;
    }
}
