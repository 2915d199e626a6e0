/*
 * Forwards BuddyManager state-exit notifications to a DelegateCallbackOO, handing it the sender
 * and the state being left; state-enter notifications are ignored. Each forwarded call runs
 * through Sync.run together with a Profiler, and the profiler is logged once Sync.run returns.
 * Hashing and equality use a number supplied by the caller rather than the delegate, so two
 * separately built wrappers with the same number compare equal.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unused")
public class BuddyManagerStateListenerOnStateExitUnity implements BuddyManager.StateListener {
  /**
   * Named after the listener interface rather than this class, so trace output from this wrapper
   * appears under the interface's logger.
   */
  public static final Logger logger = LoggerFactory.getLogger(BuddyManager.StateListener.class);

  /**
   * Set once in the constructor; hashCode() returns it unchanged and equals compares it.
   */
  private int hashCode;
  private DelegateCallbackOO delegate;

  public BuddyManagerStateListenerOnStateExitUnity(final int hashCode, DelegateCallbackOO delegate) {
    this.hashCode = hashCode;
    this.delegate = delegate;
  }

  @Override
  public int hashCode() {
    return hashCode;
  }

  @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
  @Override
  public boolean equals(Object object) {
    if (this == object) return true;
    if (object == null || getClass() != object.getClass()) return false;

    BuddyManagerStateListenerOnStateExitUnity other = (BuddyManagerStateListenerOnStateExitUnity)object;

    // Only the stored numbers are compared, so wrappers holding different delegates are still
    // equal when their numbers match.
    if (hashCode == other.hashCode) return true;

    return false;
  }

  @SuppressWarnings("EmptyMethod")
  @Override
  public void onStateEnter(BuddyManager sender, BuddyManager.State state) {
  }

  @Override
  public void onStateExit(final BuddyManager sender, final BuddyManager.State state) {
    // The second argument is the logger's trace setting, read fresh on every call.
    final Profiler profiler = new Profiler("BuddyManagerStateListenerOnStateExitUnity.onStateExit",
            logger.isTraceEnabled());
    Sync.run(new Sync.Func<Void, RuntimeException>() {
      @Override
      public Void apply() throws RuntimeException {
        // Arguments are passed on as received; RuntimeException is the exception type declared to
        // Sync.run.
        delegate.call(sender, state);
        return null;
      }
    }, RuntimeException.class, profiler);
    // Reached only when Sync.run returns normally.
    profiler.log(logger);
  }

  public DelegateCallbackOO getDelegate() {
    return delegate;
  }
}
