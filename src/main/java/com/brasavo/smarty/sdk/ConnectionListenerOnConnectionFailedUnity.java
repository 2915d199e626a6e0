/*
 * Relays only the connection-failed event of ConnectionListener to a DelegateCallbackO, passing
 * the Smarty instance; onConnection and onConnectionLost are left empty. The delegate call runs
 * inside Sync.run alongside a Profiler, which is logged once Sync.run returns. hashCode and equals
 * both rely on a number supplied at construction, so two wrappers built with the same number
 * compare equal.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unused")
public class ConnectionListenerOnConnectionFailedUnity implements ConnectionListener {
  /**
   * Uses the interface's name, so it is shared with the other ConnectionListener wrappers.
   */
  public static final Logger logger = LoggerFactory.getLogger(ConnectionListener.class);

  /**
   * Caller-chosen identity value, not derived from the delegate.
   */
  private int hashCode;
  private DelegateCallbackO delegate;

  public ConnectionListenerOnConnectionFailedUnity(final int hashCode, DelegateCallbackO delegate) {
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

    ConnectionListenerOnConnectionFailedUnity other = (ConnectionListenerOnConnectionFailedUnity)object;

    // A matching number is enough; the delegates are never compared.
    if (hashCode == other.hashCode) return true;

    return false;
  }

  @Override
  public void onConnectionFailed(final Smarty smarty) {
    // The trace level is checked on every call, so enabling trace while running takes effect from
    // the next event.
    final Profiler profiler = new Profiler("ConnectionListenerOnConnectionFailedUnity.onConnectionFailed",
            logger.isTraceEnabled());
    Sync.run(new Sync.Func<Void, RuntimeException>() {
      @Override
      public Void apply() throws RuntimeException {
        delegate.call(smarty);
        return null;
      }
    }, RuntimeException.class, profiler);
    // Reached only if Sync.run returns normally.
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
  public void onConnectionLost(Smarty smarty) { }
}
