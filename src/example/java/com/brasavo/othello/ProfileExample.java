/*
 * The profile screen as the game opens it for the signed-in user: the example prints its rows,
 * renames the user through the display name's dialog, and taps Facebook's Connect, which opens
 * Facebook's sign-in screen (Facebook's servers can't be reached from here, so it goes no further).
 */
package com.brasavo.othello;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavo.smarty.sdk.R;
import com.brasavo.smarty.sdk.UserProfileActivity;
import com.brasavo.smarty.sdk.internal.prefs.dialogs.FormDialog;
import com.facebook.internal.FacebookInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ProfileExample {
    static void run(Activity unity) {
        System.out.println("== profile screen");
        // what the Facebook package's manifest entry does in the app
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        Activity profile = Robolectric.buildActivity(UserProfileActivity.class,
                UserProfileActivity.intentForDefaultAction(unity)).setup().get();
        ListView rows = profile.findViewById(R.id.smarty__activity_user_profile__list_user_profile);
        printRows(rows);

        rows.performItemClick(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        FormDialog dialog = (FormDialog) ShadowDialog.getLatestDialog();
        dialog.setValue("text", "Othello fan");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SmartyExample.waitFor(() -> !dialog.isShowing());
        System.out.println("After renaming:");
        printRows(rows);

        rows.getAdapter().getView(8, null, rows)
                .findViewById(R.id.smarty__list_item_image_with_text_with_subtext__button).performClick();
        System.out.println("Facebook connect opened "
                + shadowOf(profile).getNextStartedActivityForResult().intent.getComponent().getShortClassName());
    }

    private static void printRows(ListView rows) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            TextView text = row.findViewById(R.id.smarty__list_item_text_with_subtext__text);
            TextView subtext = row.findViewById(R.id.smarty__list_item_text_with_subtext__subtext);
            if (text != null) {
                System.out.println("  " + text.getText() + ": " + subtext.getText());
            }
        }
    }
}
