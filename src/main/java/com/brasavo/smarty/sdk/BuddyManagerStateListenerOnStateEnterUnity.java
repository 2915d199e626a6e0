/*
 * Bridges BuddyManager state entry to a DelegateCallbackOO callback, passing the manager and the
 * entered state. The call runs through Sync.run with a Profiler, which logs once the delegate
 * returns. State exits are deliberately dropped, so registering this wrapper reports entries only.
 * Equality and hashing rest solely on the int given at construction, so a new wrapper with the
 * same number matches a registered one.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuddyManagerStateListenerOnStateEnterUnity implements BuddyManager.StateListener {
    /**
     * The logger is named for the BuddyManager.StateListener interface, and its trace setting is
     * passed to every Profiler.
     */
    public final static Logger logger = LoggerFactory.getLogger(BuddyManager.StateListener.class);

    private int hashCode;
    private DelegateCallbackOO delegate;

    public BuddyManagerStateListenerOnStateEnterUnity(int hashCode, DelegateCallbackOO delegate) {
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

        BuddyManagerStateListenerOnStateEnterUnity that = (BuddyManagerStateListenerOnStateEnterUnity) o;
        // Only the stored number decides equality; the delegate is ignored, so two wrappers around
        // different delegates can still be equal.
        return this.hashCode == that.hashCode;
    }

    @Override
    public void onStateEnter(final BuddyManager manager, final BuddyManager.State state) {
        Profiler profiler = new Profiler(
                BuddyManagerStateListenerOnStateEnterUnity.class.getSimpleName() + "." + "onStateEnter",
                BuddyManagerStateListenerOnStateEnterUnity.logger.isTraceEnabled());
        Sync.run(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                // Both arguments are final so the anonymous Func can capture them for the delegate
                // call.
                delegate.call(manager, state);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(BuddyManagerStateListenerOnStateEnterUnity.logger);
    }

    @Override
    public void onStateExit(BuddyManager manager, BuddyManager.State state) {
        // Do nothing
    }

    public DelegateCallbackOO getDelegate() {
        return delegate;
    }

}
