/*
 * Asks the server to delete the signed-in user's account. The server logs the user out as it
 * forgets the account, so a logout that comes before the reply counts as success.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

class DeleteAccountRequest {
    private ExtensionRequest request;

    DeleteAccountRequest(Smarty smarty) {
        request = new ExtensionRequest(smarty, "user.account.delete");
        request.setTreatLogoutAsSuccess(true);
    }

    void deleteAccount(final OnDeleteAccountListener listener) {
        request.send(new SFSObject(), new ExtensionRequest.OnRequestListener() {
            @Override
            public void onRequestSuccess(ISFSObject responseParams) {
                if (listener != null) {
                    listener.onDeleteAccountSuccess();
                }
            }

            @Override
            public void onRequestFailed(Error error) {
                if (listener != null) {
                    listener.onDeleteAccountFailed(error);
                }
            }
        });
    }

    interface OnDeleteAccountListener {
        void onDeleteAccountSuccess();

        void onDeleteAccountFailed(Error error);
    }
}
