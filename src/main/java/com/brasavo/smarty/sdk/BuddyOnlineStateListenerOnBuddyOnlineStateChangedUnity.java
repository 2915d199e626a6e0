/*
 * Relays a buddy's online-state change to a DelegateCallbackO, passing the Buddy whose state
 * changed. The delegate call runs inside Sync.run with a Profiler, and the profiler's result is
 * logged afterwards. Identity rests on a caller-supplied number instead of the delegate, so two
 * wrappers built with the same number compare equal and hash alike.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuddyOnlineStateListenerOnBuddyOnlineStateChangedUnity implements Buddy.OnlineStateListener {
  @SuppressWarnings("unused")
  public static final Logger logger = LoggerFactory.getLogger(Buddy.OnlineStateListener.class);

  /**
   * Assigned once by the constructor; it is both the hashCode() result and the only value equals
   * looks at.
   */
  private int hashCode;
  private DelegateCallbackO delegate;

  public BuddyOnlineStateListenerOnBuddyOnlineStateChangedUnity(final int hashCode, DelegateCallbackO delegate) {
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

    BuddyOnlineStateListenerOnBuddyOnlineStateChangedUnity other = (BuddyOnlineStateListenerOnBuddyOnlineStateChangedUnity)object;

    // The delegates are not compared, so wrappers with different delegates but the same number
    // count as equal.
    if (this.hashCode == other.hashCode) return true;

    return false;
  }

  @Override
  public void onBuddyOnlineStateChanged(final Buddy buddy) {
    // The flag handed to Profiler is the logger's trace setting at the moment of this call.
    final Profiler profiler = new Profiler("BuddyOnlineStateListenerOnBuddyOnlineStateChangedUnity.onBuddyOnlineStateChanged",
            logger.isTraceEnabled());
    Sync.run(new Sync.Func<Void, RuntimeException>() {
      @Override
      public Void apply() throws RuntimeException {
        // The Buddy is passed exactly as received from the notification.
        delegate.call(buddy);
        return null;
      }
    }, RuntimeException.class, profiler);
    // Logging happens only after Sync.run returns normally.
    profiler.log(logger);
  }

  public DelegateCallbackO getDelegate() {
    return delegate;
  }
}
