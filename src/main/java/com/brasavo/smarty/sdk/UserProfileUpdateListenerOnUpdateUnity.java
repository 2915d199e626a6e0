/*
 * Passes UserProfile update events on to a DelegateCallbackO delegate, and each instance is
 * identified by an int given at construction. onUpdate calls the delegate with the profile inside
 * Sync.run, together with a Profiler, and logs the profiler once the call returns.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserProfileUpdateListenerOnUpdateUnity implements UserProfile.UpdateListener
{
    public static final Logger logger = LoggerFactory.getLogger(UserProfile.UpdateListener.class);

    @Override
    public int hashCode()
    {
        return hashCode;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // Equality and hashing use only the stored hashCode, so two instances built with the same
        // number are equal whatever their delegates are.
        if (o == null || getClass() != o.getClass()) return false;

        UserProfileUpdateListenerOnUpdateUnity that = (UserProfileUpdateListenerOnUpdateUnity) o;

        return hashCode == that.hashCode;
    }

    private int hashCode;
    private DelegateCallbackO delegate;

    public UserProfileUpdateListenerOnUpdateUnity(int hashCode, DelegateCallbackO delegate)
    {
        this.hashCode = hashCode;
        this.delegate = delegate;
    }

    @Override
    public void onUpdate(final com.brasavo.smarty.sdk.UserProfile userProfile)
    {
        // The profiler is created with the trace-logging flag, and profiler.log runs after Sync.run
        // returns. RuntimeException.class is the exception type that apply is declared to throw.
        Profiler profiler = new Profiler("UserProfileUpdateListenerOnUpdateUnity.onUpdate", logger.isTraceEnabled());
        Sync.run(new Sync.Func<Void, RuntimeException>()
        {
            @Override
            public Void apply() throws RuntimeException
            {
                delegate.call(userProfile);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    public DelegateCallbackO getDelegate()
    {
        return delegate;
    }
}
