/*
 * Adapts the AuthenticationListener interface so that only login errors are forwarded, passing the
 * Smarty instance and the error to a DelegateCallbackOO. onLogin and onLogout do nothing. Equality
 * and hashing rest solely on the int given to the constructor. Two wrappers built with the same
 * number therefore count as one listener in hash-based collections or on removal, even if their
 * delegates differ. The forwarded call runs through Sync.run with a Profiler, whose record is
 * logged afterwards.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthenticationListenerOnLoginErrorUnity implements AuthenticationListener {

  /**
   * The logger is named after AuthenticationListener, as in the sibling OnLogin and OnLogout
   * wrappers, so all three log under one name.
   */
  public static final Logger logger = LoggerFactory.getLogger(AuthenticationListener.class);

  private int hashCode;
  private DelegateCallbackOO delegate;

  public AuthenticationListenerOnLoginErrorUnity(int hashCode, DelegateCallbackOO delegate) {
    this.hashCode = hashCode;
    this.delegate = delegate;
  }

  @Override
  public int hashCode() {
    return hashCode;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    AuthenticationListenerOnLoginErrorUnity that = (AuthenticationListenerOnLoginErrorUnity) o;

    // Only the stored number is compared, never the delegate.
    return hashCode == that.hashCode;
  }

  @Override
  public void onLogin(final Smarty smarty) {

  }

  @Override
  public void onLoginError(final Smarty smarty, final Error error) {
    // delegate through platform bridge
    Profiler profiler = new Profiler("AuthenticationListenerOnLoginErrorUnity.onLoginError", logger.isTraceEnabled());

    // The delegate call is wrapped in a Sync.Func that returns null because there is no result.
    // RuntimeException is passed as the exception type the function may throw.
    Sync.run(
            new Sync.Func<Void, RuntimeException>() {
              @Override
              public Void apply() throws RuntimeException {

                delegate.call(smarty,error);

                return null;
              }
            },
            RuntimeException.class,
            profiler);

    profiler.log(logger);
  }

  @Override
  public void onLogout(Smarty smarty) {

  }

  public DelegateCallbackOO getDelegate() {
    return delegate;
  }
}
