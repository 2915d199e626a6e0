/*
 * Adapts a Buddy.BlockStateListener to a DelegateCallbackO callback. Each block-state change hands
 * the Buddy to the delegate through Sync.run with a Profiler, and the profiler then writes to the
 * shared logger. Identity rests on the int given at construction, not on the delegate, so a
 * wrapper built later with the same number equals and hashes like one already registered.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuddyBlockStateListenerOnBuddyBlockStateChangedUnity implements Buddy.BlockStateListener {
    /**
     * Named after the Buddy.BlockStateListener interface rather than this class, so that name's
     * trace setting is what each Profiler is handed.
     */
    public final static Logger logger = LoggerFactory.getLogger(Buddy.BlockStateListener.class);

    private int hashCode;
    private DelegateCallbackO delegate;

    public BuddyBlockStateListenerOnBuddyBlockStateChangedUnity(int hashCode, DelegateCallbackO delegate) {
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

        BuddyBlockStateListenerOnBuddyBlockStateChangedUnity that = (BuddyBlockStateListenerOnBuddyBlockStateChangedUnity) o;
        // Only the stored numbers are compared, so wrappers holding different delegates still
        // count as equal when their numbers match.
        return this.hashCode == that.hashCode;
    }

    @Override
    public void onBuddyBlockStateChanged(final Buddy buddy) {
        // Profiler label is "ClassSimpleName.onBuddyBlockStateChanged".
        Profiler profiler = new Profiler(
                BuddyBlockStateListenerOnBuddyBlockStateChangedUnity.class.getSimpleName() + "." + "onBuddyBlockStateChanged",
                BuddyBlockStateListenerOnBuddyBlockStateChangedUnity.logger.isTraceEnabled());
        // The delegate call runs inside Sync.run with the same profiler, and logging waits until
        // Sync.run returns.
        Sync.run(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                delegate.call(buddy);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(BuddyBlockStateListenerOnBuddyBlockStateChangedUnity.logger);
    }

    public DelegateCallbackO getDelegate() {
        return delegate;
    }

}
