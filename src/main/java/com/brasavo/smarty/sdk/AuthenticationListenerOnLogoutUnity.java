/*
 * Forwards only logouts to a DelegateCallbackO, passing the Smarty instance. The login and
 * login-error callbacks are left empty. Equality and hashCode depend only on the int supplied at
 * construction. Removing or looking up a wrapper therefore works with any other logout wrapper
 * carrying the same number. The delegate call is wrapped in Sync.run together with a Profiler, and
 * the profile is written to the logger after it finishes.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthenticationListenerOnLogoutUnity implements AuthenticationListener {

  public static final Logger logger = LoggerFactory.getLogger(AuthenticationListener.class);

  private int hashCode;
  private DelegateCallbackO delegate;

  public AuthenticationListenerOnLogoutUnity(int hashCode, DelegateCallbackO delegate) {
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

    // Both sides must be this exact class. After that, only the numbers are compared.
    AuthenticationListenerOnLogoutUnity that = (AuthenticationListenerOnLogoutUnity) o;

    return hashCode == that.hashCode;
  }

  @Override
  public void onLogin(Smarty smarty) {

  }

  @Override
  public void onLoginError(Smarty smarty, Error error) {

  }

  @Override
  public void onLogout(final Smarty smarty) {
    // delegate through platform bridge
    Profiler profiler = new Profiler("AuthenticationListenerOnLogoutUnity.onLogout", logger.isTraceEnabled());

    // The callback has nothing to return, so the Func yields null. RuntimeException is declared as
    // the type it may throw.
    Sync.run(
            new Sync.Func<Void, RuntimeException>() {
              @Override
              public Void apply() throws RuntimeException {

                delegate.call(smarty);

                return null;
              }
            },
            RuntimeException.class,
            profiler);

    profiler.log(logger);
  }

  public DelegateCallbackO getDelegate() {
    return delegate;
  }
}
