/*
 * The signed-in user's own profile: one row for each profile value (avatar, display name, gender,
 * year of birth, city, country, email), the password, Facebook connect, signing in to another
 * account and deleting the account. Tapping a row opens the dialog that edits it; the dialog sends
 * the value through UserProfile's setters or the account manager, closes on success and stays open
 * with the server's error text otherwise. The rows are built anew on sign-in and on every update
 * of the profile. While signed out the screen shows progress, or the connection or login error.
 */
package com.brasavo.smarty.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brasavo.smarty.sdk.internal.prefs.PreferencesArrayAdapter;
import com.brasavo.smarty.sdk.internal.prefs.PreferencesItem;
import com.brasavo.smarty.sdk.internal.prefs.dialogs.EditPasswordDialog;
import com.brasavo.smarty.sdk.internal.prefs.dialogs.FormDialog;
import com.brasavo.smarty.sdk.internal.prefs.dialogs.SelectIntegerDialog;
import com.brasavo.smarty.sdk.internal.prefs.items.AvatarItemViewProvider;
import com.brasavo.smarty.sdk.internal.prefs.items.ButtonItemViewProvider;
import com.brasavo.smarty.sdk.internal.prefs.items.ImageWithTextWithSubtextItemViewProvider;
import com.brasavo.smarty.sdk.internal.prefs.items.TextWithSubtextItemViewProvider;
import com.brasavo.smarty.sdk.internal.utils.AndroidUtils;
import com.brasavo.smarty.sdk.internal.utils.DialogPresenter;
import com.brasavo.smarty.sdk.internal.utils.SmartyActivityApplicationRestoreHandler;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Activity for the current user's profile.
 */
public class UserProfileActivity extends AppCompatActivity {

    /**
     * Tags of the fields in the dialog layouts; FormDialog reads and writes values by them.
     */
    private static final String TAG_TEXT = "text";
    private static final String TAG_ITEM = "item";
    /**
     * The login dialog's values map holds the typed name and password under these two tags.
     */
    private static final String TAG_USER_NAME = "userName";
    private static final String TAG_PASSWORD = "password";

    /**
     * The year of birth can be picked from this year up to the current calendar year; 1990 is
     * preselected when the profile has no year yet.
     */
    private static final int YEAR_OF_BIRTH_MIN = 1900;
    private static final int YEAR_OF_BIRTH_DEFAULT = 1990;

    /**
     * onCreate may finish before any other field is set, which leaves smarty null; onDestroy
     * checks smarty for that reason.
     */
    private SmartyActivityApplicationRestoreHandler smartyActivityApplicationRestoreHandler;
    private Smarty smarty;
    /**
     * Turns an Error into the text shown in the error panel and in the dialogs.
     */
    private ErrorPrinter errorPrinter;
    private ResourcesProvider resourcesProvider;
    /**
     * Every dialog goes through this presenter so that onDestroy can dismiss whatever is still
     * showing.
     */
    private DialogPresenter dialogPresenter;
    /**
     * Needs the activity results, which onActivityResult passes on to it.
     */
    private FacebookLoginHelper facebookLoginHelper;

    /**
     * Kept in fields so onDestroy removes the same listeners that onCreate added.
     */
    private ConnectionListener connectionListener;
    private AuthenticationListener authenticationListener;
    private UserProfile.UpdateListener profileUpdateListener;
    /**
     * The signed-in user's profile whose updates rebuild the rows; null while signed out.
     */
    private UserProfile profile;

    /**
     * showPanel keeps exactly one of these three visible: the profile list, the progress bar or
     * the error panel.
     */
    private View layoutUserProfile;
    private View progressBar;
    private View layoutError;
    private TextView textError;
    private PreferencesArrayAdapter listAdapter;

    /**
     * A value chosen in one of the form dialogs, sent to the server.
     */
    private interface Save {
        /**
         * Returns the pending request; when it finishes, the dialog either closes or shows the
         * error.
         */
        PendingResult<?> save(Object value);
    }

    /**
     * Returns intent for the current user's profile activity.
     */
    public static Intent intentForDefaultAction(Context context) {
        return new Intent(context, UserProfileActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        smartyActivityApplicationRestoreHandler = new SmartyActivityApplicationRestoreHandler();
        // When the restore handler refuses, super.onCreate gets null and the activity finishes
        // before any listener is added.
        if (smartyActivityApplicationRestoreHandler.shouldPerformCreate()) {
            super.onCreate(savedInstanceState);
        } else {
            super.onCreate(null);
            finish();
            return;
        }

        setTitle(getString(R.string.smarty__user_profile__text_title));
        setContentView(R.layout.smarty_activity_user_profile);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        smarty = SmartyProvider.getInstance().getSmarty();
        errorPrinter = new ErrorPrinter(this);
        resourcesProvider = new ResourcesProvider(this);
        dialogPresenter = new DialogPresenter();
        facebookLoginHelper = new FacebookLoginHelper(smarty, this, dialogPresenter);

        layoutUserProfile = findViewById(R.id.smarty__activity_user_profile__layout_user_profile);
        progressBar = findViewById(R.id.smarty__activity_user_profile__progressbar);
        layoutError = findViewById(R.id.smarty__activity_user_profile__layout_error);
        textError = findViewById(R.id.smarty__activity_user_profile__text_error);

        listAdapter = new PreferencesArrayAdapter(this, new ArrayList<PreferencesItem>());
        ListView list = findViewById(R.id.smarty__activity_user_profile__list_user_profile);
        list.setAdapter(listAdapter);
        // A tap runs the row's own click listener. Rows built with a null listener, such as the
        // Facebook row, are skipped; the callback lets a row ask for a redraw of the list.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                PreferencesItem item = (PreferencesItem) parent.getItemAtPosition(position);
                if (item.getOnItemClickListener() != null) {
                    item.getOnItemClickListener().onItemClick(parent.getContext(), new PreferencesItem.OnItemClickListener.OnDataSetChangeListener() {
                        @Override
                        public void notifyDataSetChanged() {
                            listAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });

        // Any update of the followed profile rebuilds all rows. Each row holds the values read
        // when it was built, so a rebuild is the only way new values appear.
        profileUpdateListener = new UserProfile.UpdateListener() {
            @Override
            public void onUpdate(UserProfile profile) {
                fillList();
            }
        };
        // Smarty tells of a logout or a lost connection while getMySelf still answers the user,
        // so those callbacks name the state themselves.
        connectionListener = new ConnectionListener() {
            @Override
            public void onConnection(Smarty smarty) {
                // A connection alone does not mean a sign-in, so the current authentication state
                // decides which panel shows.
                showPanel(smarty.isAuthenticated());
            }

            @Override
            public void onConnectionFailed(Smarty smarty) {
                showPanel(false);
            }

            @Override
            public void onConnectionLost(Smarty smarty) {
                showPanel(false);
            }
        };
        authenticationListener = new AuthenticationListener() {
            @Override
            public void onLogin(Smarty smarty) {
                showPanel(true);
            }

            @Override
            public void onLoginError(Smarty smarty, Error error) {
                showPanel(false);
            }

            @Override
            public void onLogout(Smarty smarty) {
                showPanel(false);
            }
        };
        // The listeners go on before the first showPanel, so no change between the two steps is
        // missed.
        smarty.addConnectionListener(connectionListener);
        smarty.addAuthenticationListener(authenticationListener);
        showPanel(smarty.isAuthenticated());
    }

    @Override
    protected void onDestroy() {
        if (smarty != null) {
            smarty.removeConnectionListener(connectionListener);
            smarty.removeAuthenticationListener(authenticationListener);
            // Detaches the profile listener and clears the rows, so a profile that outlives the
            // screen stops calling fillList on it.
            followProfile(null);
            dialogPresenter.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The Facebook login activity answers here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to the helper, which handles the answer from the Facebook
        // login.
        facebookLoginHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Signed in shows the rows; otherwise the connection error when disconnected, the login error
     * when the last login failed, and progress while the login is still to come.
     */
    private void showPanel(boolean signedIn) {
        // A lost connection takes precedence over any login error. While connected, the last
        // authentication error is used, and it may be null. For example, connected, signed out and
        // with no error gives the progress bar; disconnected gives the error panel with the
        // connection error.
        Error error = !smarty.isConnected() ? Error.createConnectionError() : smarty.getAuthenticationError();
        layoutUserProfile.setVisibility(signedIn ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(!signedIn && error == null ? View.VISIBLE : View.GONE);
        layoutError.setVisibility(!signedIn && error != null ? View.VISIBLE : View.GONE);
        // The text is set whenever there is an error, even while signed in, when its panel is
        // hidden.
        if (error != null) {
            textError.setText(errorPrinter.print(error));
        }
        // getMySelf is asked only when signed in. followProfile also rebuilds the rows, and with
        // null it empties them.
        followProfile(signedIn ? smarty.getMySelf().getProfile() : null);
    }

    private void followProfile(UserProfile newProfile) {
        // The old profile is detached before the new one is attached, so at most one profile feeds
        // fillList. Passing the same profile again removes its listener and adds it back, with no
        // duplicate.
        if (profile != null) {
            profile.removeUpdateListener(profileUpdateListener);
        }
        profile = newProfile;
        if (profile != null) {
            profile.addUpdateListener(profileUpdateListener);
        }
        // Runs even when the profile is unchanged, so every showPanel call rebuilds the rows from
        // current values.
        fillList();
    }

    private void fillList() {
        // Emptied first, and left empty while signed out; the rows below are built in the order
        // the screen shows them.
        listAdapter.clear();
        if (profile == null) {
            return;
        }
        listAdapter.add(createAvatarItem());
        listAdapter.add(createItem(R.string.smarty__user_profile__text_display_name, profile.getDisplayName(), false));
        Integer gender = profile.getGender();
        // The stored gender is an index into getGenderNames; for example, 1 shows the female text.
        listAdapter.add(createItem(R.string.smarty__user_profile__text_gender, gender == null ? null : getGenderNames().get(gender), false));
        Integer yearOfBirth = profile.getYearOfBirth();
        listAdapter.add(createItem(R.string.smarty__user_profile__text_year_of_birth, yearOfBirth == null ? null : String.valueOf(yearOfBirth), false));
        listAdapter.add(createItem(R.string.smarty__user_profile__text_city, profile.getCity(), false));
        String country = profile.getCountry();
        // The stored value is a country code, shown as the country's name in the device's
        // language, e.g. "FR" becomes "France" under an English locale. A missing or empty code
        // shows the "unknown" text instead of "not set".
        listAdapter.add(createItem(R.string.smarty__user_profile__text_country, country == null || country.isEmpty()
                ? getString(R.string.smarty__user_profile__text_country_unknown) : new Locale("", country).getDisplayCountry(), false));
        listAdapter.add(createItem(R.string.smarty__user_profile__text_email, profile.getEmail(), false));
        // A password the SDK generated is kept open and shown; one the user chose shows masked.
        AutologinWrapper account = smarty.getUserAccountManager();
        // The last argument masks the row's value, so only a password the user chose is hidden.
        listAdapter.add(createItem(R.string.smarty__user_profile__text_password, account.getPassword(), !account.isPasswordOpen()));
        // The Facebook row reads its connection state once, here; it changes only when the list is
        // rebuilt.
        listAdapter.add(createFacebookItem());
        listAdapter.add(createButtonItem(R.string.smarty__user_profile__button_already_have_another_account));
        listAdapter.add(createButtonItem(R.string.smarty__user_profile__button_delete_account));
    }

    private PreferencesItem createAvatarItem() {
        // A tap on the avatar row reaches editAvatar both through the provider's onClick and
        // through the item click listener given as the second argument.
        return new PreferencesItem(true, new AvatarItemViewProvider(new AvatarItemViewProvider.DataProvider() {
            @Override
            public Resource getAvatarResource() {
                return resourcesProvider.getAvatarResource(profile, ResourceSize.NORMAL);
            }

            @Override
            public Drawable getAvatarMaskDrawable() {
                return resourcesProvider.getAvatarMaskDrawable(ResourceSize.NORMAL);
            }

            @Override
            public String getText() {
                return getString(R.string.smarty__user_profile__text_avatar);
            }

            @Override
            public void onClick(Context context, Runnable onDataSetChanged) {
                editAvatar();
            }
        }), createOnClick(R.string.smarty__user_profile__text_avatar));
    }

    /**
     * A row with a label and the value (or "not set"), whose tap edits the value the label names.
     */
    private PreferencesItem createItem(final int textId, final String value, boolean isPassword) {
        // value is fixed when the row is built; a null or empty value shows the "not set" text.
        return new PreferencesItem(true, new TextWithSubtextItemViewProvider(isPassword, new TextWithSubtextItemViewProvider.DataProvider() {
            @Override
            public String getText() {
                return getString(textId);
            }

            @Override
            public String getSubtext() {
                return value == null || value.isEmpty() ? getString(R.string.smarty__common__text_not_selected) : value;
            }
        }), createOnClick(textId));
    }

    private PreferencesItem createButtonItem(final int textId) {
        return new PreferencesItem(true, new ButtonItemViewProvider(new ButtonItemViewProvider.DataProvider() {
            @Override
            public String getText() {
                return getString(textId);
            }
        }), createOnClick(textId));
    }

    /**
     * Facebook's row: the state of the connection and a button that connects or disconnects.
     */
    private PreferencesItem createFacebookItem() {
        // Read once when the row is built; the subtext, the button text and the click action all
        // go by this snapshot until the next rebuild.
        final boolean connected = facebookLoginHelper.connectedToFacebookAccount();
        return new PreferencesItem(false, new ImageWithTextWithSubtextItemViewProvider(false, new ImageWithTextWithSubtextItemViewProvider.DataProvider() {
            @Override
            public Drawable getImageDrawable() {
                return AndroidUtils.getDrawable(UserProfileActivity.this, R.drawable.smarty_facebook, getTheme());
            }

            @Override
            public String getText() {
                return getString(R.string.smarty__facebook__name);
            }

            @Override
            public String getSubtext() {
                return getString(connected ? R.string.smarty__common__text_connected : R.string.smarty__common__text_disconnected);
            }

            @Override
            public String getButtonText() {
                return getString(connected ? R.string.smarty__common__text_disconnect : R.string.smarty__common__text_connect);
            }

            @Override
            public void onClick(Context context, Runnable onDataSetChanged) {
                if (connected) {
                    facebookLoginHelper.disconnect();
                } else {
                    facebookLoginHelper.connect();
                }
            }
        }), null);
    }

    /**
     * Every editable row's tap goes to edit, keyed by the string id of the row's label.
     */
    private PreferencesItem.OnItemClickListener createOnClick(final int textId) {
        return new PreferencesItem.OnItemClickListener() {
            @Override
            public void onItemClick(Context context, OnDataSetChangeListener dataSetChangeListener) {
                edit(textId);
            }
        };
    }

    /**
     * The row's label tells which value its tap edits. Clear is offered for the values a profile
     * may leave unset.
     */
    private void edit(int textId) {
        if (textId == R.string.smarty__user_profile__text_avatar) {
            editAvatar();
        } else if (textId == R.string.smarty__user_profile__text_display_name) {
            editText(UserProfile.VARIABLE_NAME_DISPLAY_NAME, textId, profile.getDisplayName(), false);
        } else if (textId == R.string.smarty__user_profile__text_gender) {
            Integer gender = profile.getGender();
            // With no gender set, -1 means no item is checked; the chosen position is saved as the
            // gender value. The last argument, false, offers no clear here.
            selectItem(textId, getGenderNames(), gender == null ? -1 : gender, false, new Save() {
                @Override
                public PendingResult<?> save(Object value) {
                    return profile.setIntVariable(UserProfile.VARIABLE_NAME_GENDER, (Integer) value);
                }
            });
        } else if (textId == R.string.smarty__user_profile__text_year_of_birth) {
            editYearOfBirth();
        } else if (textId == R.string.smarty__user_profile__text_city) {
            editText(UserProfile.VARIABLE_NAME_CITY, textId, profile.getCity(), true);
        } else if (textId == R.string.smarty__user_profile__text_country) {
            editCountry();
        } else if (textId == R.string.smarty__user_profile__text_email) {
            editText(UserProfile.VARIABLE_NAME_EMAIL, textId, profile.getEmail(), true);
        } else if (textId == R.string.smarty__user_profile__text_password) {
            editPassword();
        } else if (textId == R.string.smarty__user_profile__button_already_have_another_account) {
            signInToAnotherAccount();
        } else if (textId == R.string.smarty__user_profile__button_delete_account) {
            deleteAccount();
        }
    }

    private List<String> getGenderNames() {
        // In the order of the gender values: male 0, female 1, other 2.
        return Arrays.asList(getString(R.string.smarty__user_profile__text_gender_male),
                getString(R.string.smarty__user_profile__text_gender_female),
                getString(R.string.smarty__user_profile__text_gender_other));
    }

    private void editText(final String variableName, int titleId, String value, boolean clearVisible) {
        // clearVisible decides whether the dialog offers a clear button; display name passes
        // false, while city and email pass true.
        FormDialog dialog = new FormDialog(this, R.layout.smarty_dialog_edit_text, clearVisible);
        // The field starts with the current value, which may be null.
        dialog.setValue(TAG_TEXT, value);
        showForm(dialog, titleId, TAG_TEXT, new Save() {
            @Override
            public PendingResult<?> save(Object value) {
                return profile.setStringVariable(variableName, (String) value);
            }
        });
    }

    /**
     * The save callback gets the chosen position as an Integer, or null when the value is cleared.
     */
    private void selectItem(int titleId, List<String> items, int checked, boolean clearVisible, Save save) {
        FormDialog dialog = new FormDialog(this, R.layout.smarty_dialog_select_item, clearVisible);
        ((ListView) dialog.getView(TAG_ITEM)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, items));
        // A position below zero, such as the -1 from indexOf on a missing value, becomes null, so
        // no item is checked.
        dialog.setValue(TAG_ITEM, checked >= 0 ? checked : null);
        showForm(dialog, titleId, TAG_ITEM, save);
    }

    /**
     * Countries by their codes, listed by name.
     */
    private void editCountry() {
        // The codes are sorted by their shown names, so a position in names and the same position
        // in codes refer to the same country; the chosen position maps back to its code through
        // codes.
        final List<String> codes = new ArrayList<>(Arrays.asList(Locale.getISOCountries()));
        Collections.sort(codes, new Comparator<String>() {
            @Override
            public int compare(String code1, String code2) {
                // Compares the names in the device's language with plain String order, so the list
                // order depends on the locale.
                return new Locale("", code1).getDisplayCountry().compareTo(new Locale("", code2).getDisplayCountry());
            }
        });
        List<String> names = new ArrayList<>();
        for (String code : codes) {
            names.add(new Locale("", code).getDisplayCountry());
        }
        // indexOf gives -1 for an unset code or a code outside the ISO list, and then no country
        // is checked.
        selectItem(R.string.smarty__user_profile__text_country, names, codes.indexOf(profile.getCountry()), true, new Save() {
            @Override
            public PendingResult<?> save(Object value) {
                return profile.setStringVariable(UserProfile.VARIABLE_NAME_COUNTRY_CODE, value == null ? null : codes.get((Integer) value));
            }
        });
    }

    /**
     * The default avatars in a grid; a tap chooses one at once.
     */
    private void editAvatar() {
        // The position chosen in the grid indexes this list, and the path saved is the one at that
        // position.
        final List<String> avatars = UserProfile.getAvatarsForPlayers();
        final FormDialog dialog = new FormDialog(this, R.layout.smarty_dialog_select_image, false);
        GridView grid = (GridView) dialog.getView(TAG_ITEM);
        grid.setAdapter(new ArrayAdapter<String>(this, 0, avatars) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused; each cell loads its avatar through Picasso in NORMAL
                // size.
                ImageView view = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                resourcesProvider.getAvatarResource(getItem(position), ResourceSize.NORMAL).load(getContext()).into(view);
                return view;
            }
        });
        // A current avatar not in the list, such as the Facebook picture or none, leaves no cell
        // checked.
        int checked = avatars.indexOf(profile.getAvatar());
        dialog.setValue(TAG_ITEM, checked >= 0 ? checked : null);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap submits the form at once through the positive button, so there is no
                // separate confirm step.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        });
        showForm(dialog, R.string.smarty__user_profile__text_avatar, TAG_ITEM, new Save() {
            @Override
            public PendingResult<?> save(Object value) {
                // Saves the avatar path, which ResourcesProvider maps to a drawable; null clears
                // it.
                return profile.setStringVariable(UserProfile.VARIABLE_NAME_AVATAR, value == null ? null : avatars.get((Integer) value));
            }
        });
    }

    /**
     * Saves the value of the field under tag; a refusal shows the server's error on that field.
     */
    private void showForm(FormDialog dialog, int titleId, final String tag, final Save save) {
        dialog.setTitle(titleId);
        dialog.setSubmitAction(new FormDialog.SubmitAction() {
            @Override
            public void submit(Map<String, Object> values, CompletionHandler completionHandler) {
                // Only the field named by tag is saved, even if the form holds other values.
                onSaved(save.save(values.get(tag)), completionHandler, tag);
            }
        });
        dialogPresenter.show(dialog);
    }

    private <T> void onSaved(PendingResult<T> result, final FormDialog.SubmitAction.CompletionHandler completionHandler, final String tag) {
        // On success the dialog closes. On failure the printed error is shown on the field under
        // tag, and the dialog stays open for another try.
        result.setOnFinishListener(new PendingResult.OnFinishListener<T>() {
            @Override
            public void onFinish(T value, Error error) {
                if (error == null) {
                    completionHandler.onSubmitSuccess();
                } else {
                    completionHandler.onSubmitFailed(errorPrinter.print(error), tag);
                }
            }
        });
    }

    private void editYearOfBirth() {
        SelectIntegerDialog dialog = new SelectIntegerDialog(this, true);
        dialog.setMinValue(YEAR_OF_BIRTH_MIN);
        // The maximum is the current year, taken each time the dialog opens.
        dialog.setMaxValue(Calendar.getInstance().get(Calendar.YEAR));
        // Starts at the profile's year, or 1990 when the profile has none.
        dialog.setValue(profile.getYearOfBirth(), YEAR_OF_BIRTH_DEFAULT);
        dialog.setIntegerSetAction(new SelectIntegerDialog.IntegerSetAction() {
            @Override
            public void setInteger(Integer value, final CompletionHandler handler) {
                // The dialog closes with the year the server returns, or stays open showing the
                // printed error.
                profile.setIntVariable(UserProfile.VARIABLE_NAME_YEAR_OF_BIRTH, value).setOnFinishListener(new PendingResult.OnFinishListener<Integer>() {
                    @Override
                    public void onFinish(Integer result, Error error) {
                        if (error == null) {
                            handler.integerSetSuccess(result);
                        } else {
                            handler.integerSetFailed(errorPrinter.print(error));
                        }
                    }
                });
            }
        });
        dialog.setTitle(R.string.smarty__user_profile__text_year_of_birth);
        dialogPresenter.show(dialog);
    }

    /**
     * A generated password is filled in as the old one; a refusal shows on the field it names.
     */
    private void editPassword() {
        final AutologinWrapper account = smarty.getUserAccountManager();
        EditPasswordDialog dialog = new EditPasswordDialog(this, false);
        // Only a generated password is filled in, so the user does not need to know it; for a
        // chosen password the field starts empty.
        if (account.isPasswordOpen()) {
            dialog.setOldPasswordOpen(account.getPassword());
        }
        dialog.setPasswordSetAction(new EditPasswordDialog.PasswordSetAction() {
            @Override
            public void setPassword(String oldPassword, String newPassword, final CompletionHandler handler) {
                account.changePassword(oldPassword, newPassword, new ChangePasswordRequest.OnPasswordChangeListener() {
                    @Override
                    public void onPasswordChangeSuccess() {
                        handler.passwordSetSuccess();
                        // Rebuilds the rows so the password row shows the new value, masked or
                        // open, as the account now reports it.
                        fillList();
                    }

                    @Override
                    public void onPasswordChnageFailed(Error error) {
                        // The error's field name decides which field of the dialog shows the
                        // message.
                        handler.passwordSetFailed(errorPrinter.print(error), error.getFieldName());
                    }
                });
            }
        });
        dialog.setTitle(R.string.smarty__user_profile__text_password);
        dialogPresenter.show(dialog);
    }

    /**
     * Logs out and in with the name and password typed. Autologin waits meanwhile; when the new
     * login fails it signs the saved account in again.
     */
    private void signInToAnotherAccount() {
        FormDialog dialog = new FormDialog(this, R.layout.smarty_dialog_login, false);
        dialog.setTitle(R.string.smarty__login__text_title);
        dialog.setSubmitAction(new FormDialog.SubmitAction() {
            @Override
            public void submit(final Map<String, Object> values, final CompletionHandler completionHandler) {
                final UserAccountManager account = smarty.getUserAccountManager();
                // Each of the three outcomes below turns autologin back on, so no path leaves it
                // off.
                smarty.setAutologinEnabled(false);
                account.logout(new LogoutRequest.OnLogoutListener() {
                    @Override
                    public void onLogoutSuccess() {
                        // Signs in with the typed name and password in this Smarty's zone.
                        account.login((String) values.get(TAG_USER_NAME), (String) values.get(TAG_PASSWORD), smarty.getZoneName(), new LoginRequest.OnLoginListener() {
                            @Override
                            public void onLoginSuccess(String userName) {
                                smarty.setAutologinEnabled(true);
                                completionHandler.onSubmitSuccess();
                            }

                            @Override
                            public void onLoginFailed(Error error) {
                                smarty.setAutologinEnabled(true);
                                completionHandler.onSubmitFailed(errorPrinter.print(error), null);
                            }
                        });
                    }

                    @Override
                    public void onLogoutFailed() {
                        smarty.setAutologinEnabled(true);
                        // A failed logout carries no server error, so an internal error is what
                        // the dialog shows.
                        completionHandler.onSubmitFailed(errorPrinter.print(Error.createInternalError()), null);
                    }
                });
            }
        });
        dialogPresenter.show(dialog);
    }

    /**
     * After a confirmation; the screen closes once the account is gone.
     */
    private void deleteAccount() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.smarty__user_profile__text_delete_account_confirmation);
        builder.setNegativeButton(android.R.string.cancel, null);
        // The confirming button carries the same label as the row that opened the dialog.
        builder.setPositiveButton(R.string.smarty__user_profile__button_delete_account, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                smarty.getUserAccountManager().deleteAccount(new DeleteAccountRequest.OnDeleteAccountListener() {
                    @Override
                    public void onDeleteAccountSuccess() {
                        // Closes only after the server confirms the deletion; a failure leaves the
                        // screen open with an error dialog.
                        finish();
                    }

                    @Override
                    public void onDeleteAccountFailed(Error error) {
                        AlertDialog.Builder errorBuilder = new AlertDialog.Builder(UserProfileActivity.this);
                        errorBuilder.setTitle(R.string.smarty__common__dialog__title_error);
                        errorBuilder.setMessage(errorPrinter.print(error));
                        errorBuilder.setPositiveButton(android.R.string.ok, null);
                        // Shown through the presenter, so it is dismissed along with the screen.
                        dialogPresenter.show(errorBuilder.create());
                    }
                });
            }
        });
        dialogPresenter.show(builder.create());
    }
}
