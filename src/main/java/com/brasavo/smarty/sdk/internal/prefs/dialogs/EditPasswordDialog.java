/*
 * Password-change form built on FormDialog: it finds its three fields by their String tags,
 * chooses the initial focus, and turns the generic map-based submit into a PasswordSetAction call.
 * The new and repeated passwords are compared locally before anything is sent. A mismatch goes
 * back through FormDialog as an error tagged with the new-password field. Results from
 * PasswordSetAction are passed on unchanged to FormDialog, which closes the form on success and
 * presents the error otherwise.
 */
package com.brasavo.smarty.sdk.internal.prefs.dialogs;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import com.brasavo.smarty.sdk.R;

import java.util.Map;

public class EditPasswordDialog extends FormDialog {

    /**
     * These strings must equal the String tags on the layout's views, because FormDialog finds the
     * fields and keys the submitted values by tag.
     */
    public static final String TAG_OLD_PASSWORD = "oldPassword";
    public static final String TAG_NEW_PASSWORD = "newPassword";
    public static final String TAG_NEW_PASSWORD_REPEATED = "newPasswordRepeated";

    public EditPasswordDialog(Context context, boolean clearVisible) {
        super(context, R.layout.smarty_dialog_edit_password, clearVisible);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EditText oldEdit = (EditText)getView(TAG_OLD_PASSWORD);
        // A prefilled old password means the user only needs to type the new one, so focus skips
        // ahead to that field.
        if(oldEdit.length() == 0) {
            oldEdit.requestFocus();
        }
        else {
            getView(TAG_NEW_PASSWORD).requestFocus();
        }
    }

    public void setOldPasswordOpen(String password) {
        EditText oldEdit = (EditText)getView(TAG_OLD_PASSWORD);
        // Plain text input type drops the password masking, so the supplied current password is
        // shown readable.
        oldEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        setValue(TAG_OLD_PASSWORD, password);
        getView(TAG_NEW_PASSWORD).requestFocus();
    }

    public interface PasswordSetAction {
        public interface CompletionHandler {
            public void passwordSetSuccess();
            public void passwordSetFailed(String error, String tag);
        }

        public void setPassword(String oldPassword, String newPassword, CompletionHandler handler);
    }

    public void setPasswordSetAction(final PasswordSetAction passwordSetAction) {
        setSubmitAction(new SubmitAction() {
            @Override
            public void submit(final Map<String, Object> values, final CompletionHandler completionHandler) {
                final String oldPassword = (String)values.get(TAG_OLD_PASSWORD);
                final String newPassword = (String)values.get(TAG_NEW_PASSWORD);
                String newPasswordRepeated = (String)values.get(TAG_NEW_PASSWORD_REPEATED);

                // Checked before PasswordSetAction is called, so a mismatch never reaches it and
                // nothing is sent.
                if(newPassword.equals(newPasswordRepeated)) {
                    passwordSetAction.setPassword(oldPassword, newPassword, new PasswordSetAction.CompletionHandler() {
                        @Override
                        public void passwordSetSuccess() {
                            completionHandler.onSubmitSuccess();
                        }

                        @Override
                        public void passwordSetFailed(String error, String tag) {
                            completionHandler.onSubmitFailed(error, tag);
                        }
                    });
                }
                else {
                    // Tagging the error with the new-password field lets FormDialog focus that
                    // field and show the message inline if it is an EditText, instead of in the
                    // separate error dialog.
                    completionHandler.onSubmitFailed(getContext().getString(R.string.smarty__edit_password__text_error_passwords_doesnt_match), TAG_NEW_PASSWORD);
                }
            }
        });
    }
}
