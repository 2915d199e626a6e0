/*
 * Opens the SDK's profile, leaderboard and user info activities through Robolectric with the
 * intents the app uses. It then works their list rows and dialogs as a user would and checks both
 * the screen and the client's state. The helpers read a row's text by position and view id, tap a
 * row and return the dialog it shows, and press dialog buttons. openUserInfo reaches another
 * user's screen through the leaderboard, so that screen gets the intent the leaderboard starts.
 * Facebook pictures come from a Picasso request handler that serves local bitmaps.
 */
package com.brasavo.smarty.sdk;

import static com.brasavo.smarty.sdk.Players.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavo.smarty.sdk.internal.prefs.dialogs.FormDialog;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookInitProvider;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/**
 * The profile and user info screens with their dialogs, as the app opens them, against the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {
    // rows of the profile screen
    private static final int DISPLAY_NAME = 1;
    private static final int CITY = 4;
    private static final int PASSWORD = 7;
    /**
     * This row has its own layout, so its texts and button use the image_with_text_with_subtext
     * view ids.
     */
    private static final int FACEBOOK = 8;
    private static final int OTHER_ACCOUNT = 9;
    private static final int DELETE_ACCOUNT = 10;

    private Players players;
    private Smarty game;

    @Before
    public void setUp() throws Exception {
        // what the Facebook package's manifest entry does in the app
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        players = new Players();
        // Each test starts with the game client that Players has already signed in.
        game = players.game();
    }

    @After
    public void tearDown() throws Exception {
        players.stop();
    }

    private ListView openProfile() {
        // setup() takes the activity through creation to resumed and visible, so its list is
        // populated.
        Activity activity = Robolectric.buildActivity(UserProfileActivity.class,
                UserProfileActivity.intentForDefaultAction(players.unity)).setup().get();
        return activity.findViewById(R.id.smarty__activity_user_profile__list_user_profile);
    }

    private static String text(ListView list, int position, int id) {
        // Each call builds a new row view from the adapter, so it reflects the adapter's current
        // data rather than a drawn child.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static String value(ListView list, int position) {
        return text(list, position, R.id.smarty__list_item_text_with_subtext__subtext);
    }

    private static FormDialog tap(ListView list, int position) {
        // The click passes no view and id 0; the row is chosen by position alone.
        list.performItemClick(null, position, 0);
        // the dialog's buttons get their actions once it is shown
        shadowOf(Looper.getMainLooper()).idle();
        return (FormDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
    }

    private static String latestMessage() {
        // An AlertDialog without a message gives null here.
        CharSequence message = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage();
        return message == null ? null : message.toString();
    }

    @Test
    public void myProfileRowsShowSaveAndRefuseValues() {
        ListView list = openProfile();
        assertEquals(game.getMySelf().getName(), value(list, DISPLAY_NAME));
        // An unset city is shown as "Not set".
        assertEquals("Not set", value(list, CITY));

        FormDialog dialog = tap(list, DISPLAY_NAME);
        dialog.setValue("text", "ab");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        EditText field = (EditText) dialog.getView("text");
        // The length error arrives later, hence the wait; the dialog stays open so the value can
        // be corrected.
        await(() -> field.getError() != null);
        assertEquals("This value is too short: use at least 3 characters.", field.getError().toString());
        assertTrue(dialog.isShowing());
        dialog.setValue("text", "Ann");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // An accepted value updates both the row and the profile and closes the dialog.
        await(() -> "Ann".equals(value(list, DISPLAY_NAME)));
        assertFalse(dialog.isShowing());
        assertEquals("Ann", game.getMySelf().getProfile().getDisplayName());

        // Clear sends no value: the city is unset again
        dialog = tap(list, CITY);
        dialog.setValue("text", "Paris");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        await(() -> "Paris".equals(value(list, CITY)));
        press(tap(list, CITY), DialogInterface.BUTTON_NEUTRAL);
        await(() -> "Not set".equals(value(list, CITY)));
        assertNull(game.getMySelf().getProfile().getCity());
    }

    @Test
    public void passwordChangeOtherAccountAndDeletion() {
        ListView list = openProfile();
        String generated = game.getUserAccountManager().getPassword();
        assertEquals(generated, value(list, PASSWORD));

        FormDialog dialog = tap(list, PASSWORD);
        // The dialog fills in the current generated password as the old one.
        assertEquals(generated, ((EditText) dialog.getView("oldPassword")).getText().toString());
        dialog.setValue("newPassword", "secret1");
        dialog.setValue("newPasswordRepeated", "secret2");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // refused at once, nothing sent
        assertEquals("The passwords don't match.", ((EditText) dialog.getView("newPassword")).getError().toString());
        // Only the old password is wrong now; the two new fields match, so this attempt is sent
        // and its error comes back later.
        dialog.setValue("oldPassword", "wrong1");
        dialog.setValue("newPassword", "secret1");
        dialog.setValue("newPasswordRepeated", "secret1");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        EditText old = (EditText) dialog.getView("oldPassword");
        await(() -> old.getError() != null);
        assertEquals("The current password is not correct.", old.getError().toString());
        // The new-password fields still hold secret1, so only the old password is corrected here.
        dialog.setValue("oldPassword", generated);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        await(() -> !dialog.isShowing());
        assertFalse(game.getUserAccountManager().isPasswordOpen());

        // another account: a wrong password is refused and the saved account signs in again
        Smarty bob = players.other("bob");
        String bobName = bob.getMySelf().getName();
        String me = game.getMySelf().getName();
        FormDialog login = tap(list, OTHER_ACCOUNT);
        login.setValue("userName", bobName);
        login.setValue("password", "wrong1");
        press(login, DialogInterface.BUTTON_POSITIVE);
        // The failure shows as an AlertDialog message, and the game client signs back in with its
        // own account.
        await(() -> "The user name or password is incorrect.".equals(latestMessage()));
        await(() -> game.isAuthenticated() && me.equals(game.getMySelf().getName()));
        login.setValue("password", bob.getUserAccountManager().getPassword());
        press(login, DialogInterface.BUTTON_POSITIVE);
        // The right password switches the game client to bob's account and closes the dialog; the
        // profile screen then shows bob's name.
        await(() -> game.isAuthenticated() && bobName.equals(game.getMySelf().getName()) && !login.isShowing());
        await(() -> bobName.equals(value(list, DISPLAY_NAME)));

        list.performItemClick(null, DELETE_ACCOUNT, 0);
        // The delete row opens a plain confirmation AlertDialog rather than a FormDialog, so it is
        // taken directly.
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Activity activity = (Activity) list.getContext();
        // the orderly close ends on the client's own thread
        await(() -> activity.isFinishing() && !game.isConnected());
        assertNull(game.getUserAccountManager().getPassword());
    }

    /** The other user's info screen, opened from the user's row on the leaderboard. */
    private ListView openUserInfo(Smarty other) {
        // Bob's finished score submission makes him the single leader on the board.
        players.server.results.addLeaderboard("wins", "Wins");
        Players.finish(other.getLeaderboardManager().submitScore("wins", 5));
        // The game client's buddy manager must be READY before the screens are opened.
        await(() -> game.getBuddyManager().getState() == BuddyManager.State.READY);
        Activity board = Robolectric.buildActivity(LeaderboardActivity.class,
                LeaderboardActivity.intentForDefaultAction(players.unity, "wins")).setup().get();
        ListView leaders = board.findViewById(R.id.smarty__fragment_leaderboard__list_leaders);
        await(() -> leaders.getCount() == 1);
        // Clicking the row starts UserInfoActivity; Robolectric records the intent instead of
        // launching it, and that intent builds the screen.
        leaders.getAdapter().getView(0, null, leaders).performClick();
        Activity activity = Robolectric.buildActivity(UserInfoActivity.class,
                shadowOf(board).getNextStartedActivity()).setup().get();
        return activity.findViewById(R.id.smarty__activity_user_info__list);
    }

    @Test
    public void otherUserFromTheLeaderboardAddedRemovedBlockedAndUnblocked() {
        Smarty bob = players.other("bob");
        String bobName = bob.getMySelf().getName();
        ListView list = openUserInfo(bob);
        assertEquals(bobName, text(list, 0, R.id.smarty__list_item_avatar_with_status__text));
        BuddyManager buddies = game.getBuddyManager();

        // Row 1 holds the add/remove buddy button and row 2 the block button.
        assertEquals("Add buddy", button(list, 1).getText().toString());
        button(list, 1).performClick();
        await(() -> buddies.getBuddyByName(bobName) != null && "Remove buddy".equals(button(list, 1).getText().toString()));
        button(list, 2).performClick();
        await(() -> "Unblock".equals(button(list, 2).getText().toString()));
        assertTrue(buddies.getBuddyByName(bobName).isBlocked());
        // While bob is blocked, the add/remove button is disabled.
        assertFalse(button(list, 1).isEnabled());
        button(list, 2).performClick();
        await(() -> "Block".equals(button(list, 2).getText().toString()));
        button(list, 1).performClick();
        await(() -> "Add buddy".equals(button(list, 1).getText().toString()));
        assertNull(buddies.getBuddyByName(bobName));
        // someone not in the list comes in blocked
        button(list, 2).performClick();
        await(() -> "Unblock".equals(button(list, 2).getText().toString()));
        assertTrue(buddies.getBuddyByName(bobName).isBlocked());
    }

    @Test
    public void userInfoStatusFollowsTheBuddy() {
        Smarty bob = players.other("bob");
        await(() -> bob.getBuddyManager().getState() == BuddyManager.State.READY);
        ListView list = openUserInfo(bob);
        button(list, 1).performClick();
        await(() -> game.getBuddyManager().getBuddyByName(bob.getMySelf().getName()) != null);
        // the row drawn for the new buddy
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The drawable's resource id shows the status image.
        assertEquals(R.drawable.smarty_status_large_online, status(list));
        Players.kill(bob);
        await(() -> status(list) == R.drawable.smarty_status_large_offline);
    }

    @Test
    public void facebookAvatarShowsTheFacebookAccountsPicture() throws Exception {
        // Facebook's Graph, which can't be reached here, as a picture for each Facebook id
        Map<String, Bitmap> pictures = Map.of("1234", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888),
                "5678", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // Picasso's setSingletonInstance refuses to replace an existing singleton, so the field is
        // cleared by reflection first.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        Picasso.setSingletonInstance(new Picasso.Builder(players.unity).addRequestHandler(new RequestHandler() {
            @Override
            public boolean canHandleRequest(Request data) {
                // Only Graph URLs with FacebookUtils.API_VERSION as the first path segment are
                // served here.
                return data.uri.toString().startsWith("https://graph.facebook.com/" + FacebookUtils.API_VERSION + "/");
            }

            @Override
            public Result load(Request request, int networkPolicy) {
                // Path segment 0 is the API version and segment 1 the Facebook id, so a request
                // for id 5678 gets the bitmap stored under "5678".
                return new Result(pictures.get(request.uri.getPathSegments().get(1)), Picasso.LoadedFrom.NETWORK);
            }
        }).build());
        Smarty bob = players.other("bob");
        // The Facebook id is set before the avatar value, and finish waits for each change, so the
        // row loads the Graph picture for id 5678.
        Players.finish(bob.getMySelf().getProfile().setStringVariable(UserProfile.VARIABLE_NAME_FACEBOOK_ID, "5678"));
        Players.finish(bob.getMySelf().getProfile().setStringVariable(UserProfile.VARIABLE_NAME_AVATAR, "fb://"));
        ListView list = openUserInfo(bob);
        await(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.smarty__list_item_avatar_with_status__image))
                .getDrawable() instanceof BitmapDrawable avatar && avatar.getBitmap() == pictures.get("5678"));
    }

    /** The status image the screen shows in its user row. */
    private static int status(ListView list) {
        // Child 0 is the user row as drawn, so the list must already be laid out.
        ImageView status = list.getChildAt(0).findViewById(R.id.smarty__list_item_avatar_with_status__status);
        return shadowOf(status.getDrawable()).getCreatedFromResId();
    }

    private static Button button(ListView list, int position) {
        return list.getAdapter().getView(position, null, list).findViewById(R.id.smarty__list_item_button2__button);
    }

    @Test
    public void facebookConnectStartsTheSignInAndDisconnectClears() {
        ListView list = openProfile();
        Activity activity = (Activity) list.getContext();
        assertEquals("Not connected", text(list, FACEBOOK, R.id.smarty__list_item_image_with_text_with_subtext__subtext));
        facebookButton(list).performClick();
        // Facebook's sign-in screen opens; without Facebook's servers it ends cancelled
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), signIn.getComponent().getClassName());

        // a token of the connected Facebook user, as a finished sign-in leaves it
        AccessToken.setCurrentAccessToken(new AccessToken("token", "0", "1234", null, null, null, null, null, null, null));
        // With both the token and the profile's Facebook id set, the row shows "Connected".
        game.getMySelf().getProfile().setStringVariable(UserProfile.VARIABLE_NAME_FACEBOOK_ID, "1234");
        await(() -> "Connected".equals(text(list, FACEBOOK, R.id.smarty__list_item_image_with_text_with_subtext__subtext)));
        // A second press disconnects: the Facebook id is cleared in the profile and the access
        // token is removed.
        facebookButton(list).performClick();
        // the avatar's reply may come before the Facebook id's
        await(() -> "Not connected".equals(text(list, FACEBOOK, R.id.smarty__list_item_image_with_text_with_subtext__subtext))
                && game.getMySelf().getProfile().getFacebookId() == null);
        assertNull(AccessToken.getCurrentAccessToken());
    }

    private static Button facebookButton(ListView list) {
        return list.getAdapter().getView(FACEBOOK, null, list).findViewById(R.id.smarty__list_item_image_with_text_with_subtext__button);
    }
}
