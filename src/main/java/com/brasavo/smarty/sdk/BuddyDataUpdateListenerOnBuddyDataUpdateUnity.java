/*
 * Adapts a Buddy.DataUpdateListener to a DelegateCallbackO callback. Every data update passes the
 * Buddy to the delegate via Sync.run, timed by a Profiler that logs afterwards. Equality and
 * hashing use only the int supplied at construction, so a freshly built wrapper with the same
 * number matches one that is already registered, whatever delegate it holds.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuddyDataUpdateListenerOnBuddyDataUpdateUnity implements Buddy.DataUpdateListener {
    /**
     * The logger is keyed to the Buddy.DataUpdateListener interface, and its trace flag is passed
     * to each Profiler.
     */
    public final static Logger logger = LoggerFactory.getLogger(Buddy.DataUpdateListener.class);

    private int hashCode;
    private DelegateCallbackO delegate;

    public BuddyDataUpdateListenerOnBuddyDataUpdateUnity(int hashCode, DelegateCallbackO delegate) {
        this.hashCode = hashCode;
        this.delegate = delegate;
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }
        if(o == null || getClass() != o.getClass()) {
            return false;
        }

        BuddyDataUpdateListenerOnBuddyDataUpdateUnity that = (BuddyDataUpdateListenerOnBuddyDataUpdateUnity) o;
        // The delegate plays no part here; equal numbers mean equal wrappers.
        return this.hashCode == that.hashCode;
    }

    @Override
    public void onBuddyDataUpdate(final Buddy buddy) {
        Profiler profiler = new Profiler(
                BuddyDataUpdateListenerOnBuddyDataUpdateUnity.class.getSimpleName() + "." + "onBuddyDataUpdate",
                BuddyDataUpdateListenerOnBuddyDataUpdateUnity.logger.isTraceEnabled());
        // RuntimeException.class is the failure type declared for Sync.run; the profiler logs only
        // after the call completes.
        Sync.run(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                delegate.call(buddy);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(BuddyDataUpdateListenerOnBuddyDataUpdateUnity.logger);
    }

    public DelegateCallbackO getDelegate() {
        return delegate;
    }

}
