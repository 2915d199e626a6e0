/*
 * Links a Facebook login to the current user's Smarty profile. The constructor registers a login
 * callback with the Facebook LoginManager through a CallbackManager, so the hosting activity must
 * forward onActivityResult here for that callback to run. connect decides whether to log out of
 * Facebook and whether to start a new login. On login success, the callback writes the Facebook id
 * to the profile, and only when that write finishes without error does it fetch the user's
 * Facebook info and fill display name, avatar, gender and email. disconnect logs out and clears
 * the Facebook id and avatar.
 */
package com.brasavo.smarty.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.brasavo.smarty.sdk.internal.utils.Callback;
import com.brasavo.smarty.sdk.internal.utils.DialogPresenter;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FacebookLoginHelper {
    /**
     * The only read permission requested at login. The email it grants is written to the profile's
     * Email variable.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("email");
    private static final Logger logger = LoggerFactory.getLogger(FacebookLoginHelper.class);

    private Smarty smarty;
    private Activity activity;
    private ResourcesProvider resourcesProvider;
    private DialogPresenter dialogPresenter;
    private CallbackManager fbCallbackManager;
    private ErrorPrinter errorPrinter;

    public FacebookLoginHelper(Smarty smarty, Activity activity, DialogPresenter dialogPresenter) {
        this.smarty = smarty;
        this.activity = activity;
        this.dialogPresenter = dialogPresenter;
        resourcesProvider = new ResourcesProvider(activity);
        errorPrinter = new ErrorPrinter(activity);
        fbCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(fbCallbackManager, createFacebookCallback());
    }

    /**
     * Returns whether the Facebook callback manager handled this activity result.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return fbCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * True only when the profile has a Facebook id and the current token belongs to that same
     * Facebook user.
     */
    public boolean connectedToFacebookAccount() {
        String facebookId = smarty.getMySelf().getProfile().getFacebookId();
        AccessToken fbAccessToken = AccessToken.getCurrentAccessToken();
        return facebookId != null && fbAccessToken != null && fbAccessToken.getUserId().equals(facebookId);
    }

    /**
     * Connects facebook account to Smarty account.
     */
    public void connect() {
        String facebookId = smarty.getMySelf().getProfile().getFacebookId();
        AccessToken fbAccessToken = AccessToken.getCurrentAccessToken();

        // Outcomes: a profile id with a matching token does nothing. A profile id with another
        // user's token logs out, then logs in. A profile id with no token only logs in. No profile
        // id with a token logs out, then logs in. No profile id and no token only logs in.
        boolean shouldLogOut = true;
        boolean shouldLogIn = true;

        if (facebookId != null) {
            if (fbAccessToken != null) {
                if (fbAccessToken.getUserId().equals(facebookId)) {
                    // facebook account is already connected to Smarty account
                    shouldLogOut = false;
                    shouldLogIn = false;
                } else {
                    logger.warn("Invalid Facebook access token. smartyFacebookId: {}, currentFacebookId: {}",
                            facebookId, fbAccessToken.getUserId());
                }
            } else {
                // there is no active facebook access token
                shouldLogOut = false;
            }
        } else {
            if (fbAccessToken != null) {
                logger.warn("Active Facebook access token exists despite no facebook account is connected " +
                        "to Smarty account. currentFacebookId: {}", fbAccessToken.getUserId());
            } else {
                // no facebook account is connected and no active facebook access token
                shouldLogOut = false;
            }
        }

        // Logout runs before login, so a token for a different user is cleared first.
        if (shouldLogOut) {
            LoginManager.getInstance().logOut();
        }

        if (shouldLogIn) {
            LoginManager.getInstance().logInWithReadPermissions(activity, PERMISSIONS);
        }
    }

    /**
     * Disconnects facebook account from Smarty account.
     */
    public void disconnect() {
        // clear fb login info
        LoginManager.getInstance().logOut();

        UserProfile myProfile = smarty.getMySelf().getProfile();
        // Only Avatar and FacebookId are cleared. The DisplayName, Gender and Email written during
        // connect stay as they are.
        myProfile.setStringVariable("Avatar", null);
        myProfile.setStringVariable("FacebookId", null);
    }

    private FacebookCallback<LoginResult> createFacebookCallback() {
        return new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                final UserProfile myProfile = smarty.getMySelf().getProfile();
                // store the Facebook id first; profile details are filled in only if that succeeds
                myProfile.setStringVariable("FacebookId", loginResult.getAccessToken().getUserId())
                    .setOnFinishListener(new PendingResult.OnFinishListener<String>() {
                        @Override
                        public void onFinish(String newFbProfileId, Error error) {
                            // Profile details are fetched only after FacebookId was stored without
                            // error.
                            if (error == null) {
                                new FacebookHelper().getFacebookInfo(loginResult.getAccessToken(),
                                        loginResult.getAccessToken().getUserId(),
                                        new Callback<FacebookUserInfo>() {
                                            @Override
                                            public void onFinish(final FacebookUserInfo response) {
                                                // Example: first name "Ann" and last name "Lee" give
                                                // "Ann L.". If either part is null or empty, the
                                                // full name field is used.
                                                final String displayName = getAbbreviatedName(response);
                                                myProfile.setStringVariable("DisplayName", displayName)
                                                    .setOnFinishListener(new PendingResult.OnFinishListener<String>() {
                                                        @Override
                                                        public void onFinish(String data, Error error) {
                                                            // If the server rejects the name as too long, the
                                                            // name is cut to the server's "max" param and sent
                                                            // once more. Example: max 10 turns "Alexandra P."
                                                            // into "Alexandra ". The retry has no listener, so a
                                                            // second failure is not handled.
                                                            if (error != null && error.getId().equals(Error.VALIDATION_ERROR_VALUE_WRONG_LENGTH)) {
                                                                logger.warn("Facebook name too long. Trying to shorten...");
                                                                int maxDisplayNameLength = error.getIntParam("max");
                                                                myProfile.setStringVariable("DisplayName", displayName.substring(0, maxDisplayNameLength));
                                                            }
                                                        }
                                                    });
                                                // Avatar, gender and email are written without
                                                // waiting for the DisplayName result, and their
                                                // completion is not observed.
                                                myProfile.setStringVariable("Avatar", "fb://");
                                                // A gender of -1 is skipped, so the profile's Gender
                                                // is not written.
                                                if (response.gender != -1) {
                                                    myProfile.setIntVariable("Gender", response.gender);
                                                }
                                                // A null email is skipped, so the profile's Email is
                                                // not written.
                                                if (response.email != null) {
                                                    myProfile.setStringVariable("Email", response.email);
                                                }
                                            }
                                        });
                            } else {
                                // connecting failed
                                LoginManager.getInstance().logOut();

                                // The Facebook session is logged out so it does not stay active
                                // while the profile is unlinked. ErrorPrinter turns the error into
                                // the text shown in the dialog.
                                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
                                alertBuilder.setTitle(activity.getString(R.string.smarty__common__dialog__title_error));
                                alertBuilder.setMessage(errorPrinter.print(error));
                                alertBuilder.setPositiveButton(android.R.string.ok, null);
                                dialogPresenter.show(alertBuilder.create());
                            }
                        }
                    });
            }

            @Override
            public void onCancel() {
                // ignore
            }

            @Override
            public void onError(FacebookException exception) {
                // Facebook failures are only logged and no dialog is shown, unlike a failed
                // profile write.
                logger.error("FacebookException", exception);
            }
        };
    }

    /**
     * Builds "First L." from the first name and last-name initial when both are non-empty;
     * otherwise returns the full name field, which may itself be null.
     */
    private String getAbbreviatedName(FacebookUserInfo response) {
        String abbreviatedName;
        if (response.firstName != null && response.firstName.length() > 0
                && response.lastName != null && response.lastName.length() > 0) {
            String lastNameInitial = String.format(Locale.US, "%s.", response.lastName.substring(0, 1));
            abbreviatedName = String.format(Locale.US, "%s %s", response.firstName, lastNameInitial);
        } else {
            abbreviatedName = response.name;
        }
        return abbreviatedName;
    }
}
