/*
 * The account of this install: AutologinWrapper's registration, autologin, login and account
 * changes, run with the requests built here, plus logout.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.DataStore;

class UserAccountManager extends AutologinWrapper {
    private LogoutRequest logoutRequest;

    UserAccountManager(Smarty smarty, DataStore store) {
        super(smarty, store, new LoginRequest(smarty), new ChangePasswordRequest(smarty),
                new UserNameChangeRequest(smarty), new DeleteAccountRequest(smarty));
        logoutRequest = new LogoutRequest(smarty);
    }

    void logout(LogoutRequest.OnLogoutListener listener) {
        logoutRequest.logout(listener);
    }
}
