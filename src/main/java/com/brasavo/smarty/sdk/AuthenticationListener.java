/*
 * Told by Smarty about sign-in: a login, a refused login with its error, and a logout.
 */
package com.brasavo.smarty.sdk;

public interface AuthenticationListener {
    void onLogin(Smarty smarty);

    void onLoginError(Smarty smarty, Error error);

    void onLogout(Smarty smarty);
}
