/*
 * Wraps a DelegateCallbackOO as a Room.UserListener that reacts only to users entering a room.
 * Each entry runs delegate.call(room, user) through Sync.run with a Profiler, then logs the
 * profiler. Equality and hashing depend only on the hashCode given to the constructor, so two
 * wrappers built with the same value count as the same listener.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RoomUserListenerOnUserEnterRoomUnity
    implements Room.UserListener
{
    public static final Logger logger = LoggerFactory.getLogger(Room.UserListener.class);

    private int hashCode;
    private DelegateCallbackOO delegate;

    public RoomUserListenerOnUserEnterRoomUnity(int hashCode, DelegateCallbackOO delegate)
    {
        this.hashCode = hashCode;
        this.delegate = delegate;
    }

    @Override
    public int hashCode()
    {
        return hashCode;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RoomUserListenerOnUserEnterRoomUnity that = (RoomUserListenerOnUserEnterRoomUnity) o;
        // Only the stored hashCode is compared; the delegate is ignored.
        return hashCode == that.hashCode;
    }

    @Override
    public void onUserEnterRoom(final Room room, final User user)
    {
        Profiler profiler = new Profiler(
            "RoomUserListenerOnUserEnterRoomUnity.onUserEnterRoom",
            logger.isTraceEnabled()
        );

        final Sync.Func<Void,RuntimeException> func = new Sync.Func<Void, RuntimeException>()
        {
            @Override
            public Void apply() throws RuntimeException
            {
                delegate.call(room, user);
                return null;
            }
        };

        // The delegate call is wrapped in a Sync.Func and run through Sync.run with the profiler.
        // Timing is recorded only when trace logging is on.
        Sync.run(func, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    @Override
    public void onUserExitRoom(Room room, User user)
    {

    }

    public DelegateCallbackOO getDelegate()
    {
        return this.delegate;
    }
}
