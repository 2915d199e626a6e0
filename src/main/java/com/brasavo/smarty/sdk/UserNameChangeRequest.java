/*
 * Asks the server to give the signed-in user a new name, confirmed with the MD5 hash of the
 * password; the server refuses a name that is taken or badly formed and answers the name it
 * stored. Its params are kept out of the logs.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

class UserNameChangeRequest {
    private ExtensionRequest request;

    UserNameChangeRequest(Smarty smarty) {
        request = new ExtensionRequest(smarty, "user.account.changeName");
        request.setHideParamsInLogs(true);
    }

    void changeUserName(String userName, String passwordHash, final OnUserNameChangeListener listener) {
        ISFSObject params = new SFSObject();
        params.putUtfString("userName", userName);
        params.putUtfString("password", passwordHash);
        request.send(params, new ExtensionRequest.OnRequestListener() {
            @Override
            public void onRequestSuccess(ISFSObject responseParams) {
                if (listener != null) {
                    listener.onUserNameChangeSuccess(responseParams.getUtfString("userName"));
                }
            }

            @Override
            public void onRequestFailed(Error error) {
                if (listener != null) {
                    listener.onUserNameChnageFailed(error);
                }
            }
        });
    }

    interface OnUserNameChangeListener {
        void onUserNameChangeSuccess(String userName);

        void onUserNameChnageFailed(Error error);
    }
}
