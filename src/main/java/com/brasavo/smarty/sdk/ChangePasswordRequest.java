/*
 * Asks the server to change the signed-in user's password, sending the MD5 hashes of the old and
 * the new password; the server refuses a wrong old password. Its params are kept out of the logs.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

class ChangePasswordRequest {
    private ExtensionRequest request;

    ChangePasswordRequest(Smarty smarty) {
        request = new ExtensionRequest(smarty, "user.account.changePassword");
        request.setHideParamsInLogs(true);
    }

    void changePassword(String oldPasswordHash, String newPasswordHash, final OnPasswordChangeListener listener) {
        ISFSObject params = new SFSObject();
        params.putUtfString("oldPassword", oldPasswordHash);
        params.putUtfString("newPassword", newPasswordHash);
        request.send(params, new ExtensionRequest.OnRequestListener() {
            @Override
            public void onRequestSuccess(ISFSObject responseParams) {
                if (listener != null) {
                    listener.onPasswordChangeSuccess();
                }
            }

            @Override
            public void onRequestFailed(Error error) {
                if (listener != null) {
                    listener.onPasswordChnageFailed(error);
                }
            }
        });
    }

    interface OnPasswordChangeListener {
        void onPasswordChangeSuccess();

        void onPasswordChnageFailed(Error error);
    }
}
