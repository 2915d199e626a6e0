/*
 * Passes only the connection-lost event of ConnectionListener on to a DelegateCallbackO, together
 * with the Smarty instance; the other two events are ignored. Each forwarded call is wrapped in
 * Sync.run with a Profiler, whose result is logged after the call. Identity comes from a number
 * given at construction, so separate wrappers carrying the same number compare equal and hash
 * alike.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unused")
public class ConnectionListenerOnConnectionLostUnity implements ConnectionListener {
  /**
   * Shares the interface's logger name with the sibling ConnectionListener wrappers.
   */
  public static final Logger logger = LoggerFactory.getLogger(ConnectionListener.class);

  /**
   * Returned by hashCode() and compared by equals; it has no link to the delegate.
   */
  private int hashCode;
  private DelegateCallbackO delegate;

  public ConnectionListenerOnConnectionLostUnity(final int hashCode, DelegateCallbackO delegate) {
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

    ConnectionListenerOnConnectionLostUnity other = (ConnectionListenerOnConnectionLostUnity)object;

    // Equality ignores the delegate, so only the supplied numbers decide it.
    if (hashCode == other.hashCode) return true;

    return false;
  }

  @Override
  public void onConnectionLost(final Smarty smarty) {
    // The Profiler flag reflects trace logging as it stands at the time of this event.
    final Profiler profiler = new Profiler("ConnectionListenerOnConnectionLostUnity.onConnectionLost",
            logger.isTraceEnabled());
    Sync.run(new Sync.Func<Void, RuntimeException>() {
      @Override
      public Void apply() throws RuntimeException {
        delegate.call(smarty);
        return null;
      }
    }, RuntimeException.class, profiler);
    // Skipped if Sync.run throws.
    profiler.log(logger);
  }

  public DelegateCallbackO getDelegate() {
    return delegate;
  }

  @SuppressWarnings("EmptyMethod")
  @Override
  public void onConnection(Smarty smarty) { }

  @SuppressWarnings("EmptyMethod")
  @Override
  public void onConnectionFailed(Smarty smarty) { }
}
