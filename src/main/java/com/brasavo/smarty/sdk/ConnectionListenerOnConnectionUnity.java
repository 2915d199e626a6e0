/*
 * Passes only the successful-connection event of ConnectionListener to a DelegateCallbackO along
 * with the Smarty instance; the failure and loss events do nothing. The delegate call is wrapped
 * in Sync.run with a Profiler, which is logged afterwards. Hashing and equality use a
 * caller-supplied number, so wrappers built with the same number compare equal whatever their
 * delegates.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unused")
public class ConnectionListenerOnConnectionUnity implements ConnectionListener {
  /**
   * Logged under the ConnectionListener name, as are the other connection wrappers.
   */
  public static final Logger logger = LoggerFactory.getLogger(ConnectionListener.class);

  /**
   * Identity value fixed at construction and used by both hashCode() and equals.
   */
  private int hashCode;
  private DelegateCallbackO delegate;

  public ConnectionListenerOnConnectionUnity(final int hashCode, DelegateCallbackO delegate) {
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

    ConnectionListenerOnConnectionUnity other = (ConnectionListenerOnConnectionUnity)object;

    // The delegates take no part in this comparison.
    if (hashCode == other.hashCode) return true;

    return false;
  }

  @Override
  public void onConnection(final Smarty smarty) {
    // Trace state is read per call and passed to the Profiler.
    final Profiler profiler = new Profiler("ConnectionListenerOnConnectionUnity.onConnection",
            logger.isTraceEnabled());
    Sync.run(new Sync.Func<Void, RuntimeException>() {
      @Override
      public Void apply() throws RuntimeException {
        delegate.call(smarty);
        return null;
      }
    }, RuntimeException.class, profiler);
    // Runs only after Sync.run has returned without throwing.
    profiler.log(logger);
  }

  public DelegateCallbackO getDelegate() {
    return delegate;
  }

  @SuppressWarnings("EmptyMethod")
  @Override
  public void onConnectionFailed(Smarty smarty) { }

  @SuppressWarnings("EmptyMethod")
  @Override
  public void onConnectionLost(Smarty smarty) { }
}
