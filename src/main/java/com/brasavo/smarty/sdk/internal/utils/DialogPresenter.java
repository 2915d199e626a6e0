/*
 * Shows one dialog at a time for a screen or a form: showing a dialog first dismisses the one
 * shown before, and dismiss closes whichever is shown, so nothing is left open when the owner
 * closes.
 */
package com.brasavo.smarty.sdk.internal.utils;

import android.app.Dialog;

public class DialogPresenter {
    private Dialog dialog;

    public void show(Dialog dialog) {
        dismiss();
        this.dialog = dialog;
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
