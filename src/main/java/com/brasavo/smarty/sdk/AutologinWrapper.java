/*
 * Keeps a user name and password in a DataStore for automatic login. It logs in with them, or
 * registers a new account with a random password when none are stored or the server rejects them.
 * Passwords always go to the server MD5-hashed. The stored password is either the plain generated
 * one, with the open flag true, or a hash, with the flag false, and the flag decides whether to
 * hash it before sending. Successful logins, password changes and name changes rewrite the stored
 * values. Account deletion clears them.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.DataStore;
import com.brasavo.smarty.sdk.internal.utils.RandomString;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.util.PasswordUtil;

class AutologinWrapper {

  private static final String KEY_USER_NAME = "Login";
  private static final String KEY_PASSWORD = "Password";
  private static final String KEY_PASSWORD_IS_OPEN = "PasswordIsOpen";

  /**
   * This is the minimum length checked for new or supplied passwords. It is also the argument
   * given to RandomString for generated ones.
   */
  private static final int PASSWORD_MIN_LENGTH = 6;

  private static final Logger logger = LoggerFactory.getLogger(AutologinWrapper.class);

  private Smarty smarty;
  private LoginRequest loginRequest;
  private ChangePasswordRequest changePasswordRequest;
  private UserNameChangeRequest userNameChangeRequest;
  private DeleteAccountRequest deleteAccountRequest;
  private DataStore dataStore;
  private RandomString randomString;

  public AutologinWrapper(Smarty smarty,
                          DataStore dataStore,
                          LoginRequest loginRequest,
                          ChangePasswordRequest changePasswordRequest,
                          UserNameChangeRequest userNameChangeRequest,
                          DeleteAccountRequest deleteAccountRequest) {
    this.smarty = smarty;
    this.loginRequest = loginRequest;
    this.changePasswordRequest = changePasswordRequest;
    this.userNameChangeRequest = userNameChangeRequest;
    this.deleteAccountRequest = deleteAccountRequest;
    this.dataStore = dataStore;
    this.randomString = new RandomString(PASSWORD_MIN_LENGTH);
  }

  public void registerIfNeededAndLogin(final String zoneName, final UserAccountType userAccountType, final LoginRequest.OnLoginListener onLoginListener) {
    String userName = dataStore.getString(KEY_USER_NAME, null);
    String password = dataStore.getString(KEY_PASSWORD, null);

    // A plain stored password, which only comes from auto-registration, is hashed here. A stored
    // hash is sent unchanged.
    if (dataStore.getBoolean(KEY_PASSWORD_IS_OPEN, false)) {
      password = PasswordUtil.MD5Password(password);
    }

    // If either value is missing, login is skipped and a new account is registered.
    if (userName == null || password == null) {
      registerAndLogin(zoneName, userAccountType, onLoginListener);
      return;
    }

    loginRequest.login(userName, password, zoneName, new LoginRequest.OnLoginListener() {

      @Override
      public void onLoginSuccess(String userName) {
        if (onLoginListener != null) {
          onLoginListener.onLoginSuccess(userName);
        }
      }

      @Override
      public void onLoginFailed(Error error) {
        // Only an unknown user name or a wrong password triggers re-registration. On success, that
        // registration overwrites the saved credentials. Any other error goes straight to the
        // caller.
        if (error.getId().equals(Error.AUTHENTICATION_ERROR_USER_NAME_NOT_RECOGNIZED) || error.getId().equals(Error.AUTHENTICATION_ERROR_WRONG_PASSWORD_FOR_USER)) {

          if (logger.isErrorEnabled()) logger.error("Failed to login with saved credentials. error: {}", error);
          logger.info("Registering new account");

          registerAndLogin(zoneName, userAccountType, onLoginListener);
          return;
        }

        if (onLoginListener != null) {
          onLoginListener.onLoginFailed(error);
        }
      }
    });
  }

  public void login(String userName, String password, String zoneName, final LoginRequest.OnLoginListener onLoginListener) {
    // The hash is computed once, so the value sent is the one saved. It is saved with the open
    // flag false, so a later auto-login does not hash it again.
    final String passwordHashed = PasswordUtil.MD5Password(password);

    loginRequest.login(userName, passwordHashed, zoneName, new LoginRequest.OnLoginListener() {

      @Override
      public void onLoginSuccess(String userName) {
        saveCredentials(userName, passwordHashed, false);

        if (onLoginListener != null) {
          onLoginListener.onLoginSuccess(userName);
        }
      }

      @Override
      public void onLoginFailed(Error error) {
        if (onLoginListener != null) {
          onLoginListener.onLoginFailed(error);
        }
      }
    });
  }

  private void registerAndLogin(String zoneName, UserAccountType userAccountType, final LoginRequest.OnLoginListener onLoginListener) {
    // The plain random password is kept and only its hash is sent. It is saved in plain form with
    // the flag true, which lets getPassword return it and makes isPasswordOpen report true.
    final String password = randomString.nextString();
    final String passwordHashed = PasswordUtil.MD5Password(password);
    // The country is the two-letter code of the device's default locale, as Locale.getCountry
    // gives it.
    String country = Locale.getDefault().getCountry();

    loginRequest.registerAndLogin(passwordHashed, country, zoneName, userAccountType, new LoginRequest.OnLoginListener() {

      @Override
      public void onLoginSuccess(String userName) {
        saveCredentials(userName, password, true);

        if (onLoginListener != null) {
          onLoginListener.onLoginSuccess(userName);
        }
      }

      @Override
      public void onLoginFailed(Error error) {
        if (onLoginListener != null) {
          onLoginListener.onLoginFailed(error);
        }
      }
    });
  }

  /**
   * All three keys are written in one edit and committed together, so name, password and flag stay
   * in step.
   */
  private void saveCredentials(String userName, String password, boolean passwordIsOpen) {
    DataStore.Editor editor = dataStore.edit();
    editor.putString(KEY_USER_NAME, userName);
    editor.putString(KEY_PASSWORD, password);
    editor.putBoolean(KEY_PASSWORD_IS_OPEN, passwordIsOpen);
    editor.commit();
  }

  private void deleteCredentials() {
    DataStore.Editor editor = dataStore.edit();
    editor.remove(KEY_USER_NAME);
    editor.remove(KEY_PASSWORD);
    editor.remove(KEY_PASSWORD_IS_OPEN);
    editor.commit();
  }

  public void changePassword(String oldPassword, final String newPassword, final ChangePasswordRequest.OnPasswordChangeListener listener) {

    // Only the plain new password is length-checked, before hashing. The old one is not checked. A
    // short one fails through the listener without any request.
    if (newPassword.length() < PASSWORD_MIN_LENGTH) {
      if (listener != null) {
        listener.onPasswordChnageFailed(Error.createValueTooShortError(PASSWORD_MIN_LENGTH, "newPassword"));
      }

      return;
    }

    final String oldPasswordHashed = PasswordUtil.MD5Password(oldPassword);
    final String newPasswordHashed = PasswordUtil.MD5Password(newPassword);

    changePasswordRequest.changePassword(oldPasswordHashed, newPasswordHashed, new ChangePasswordRequest.OnPasswordChangeListener() {

      @Override
      public void onPasswordChangeSuccess() {
        String userName = dataStore.getString(KEY_USER_NAME, "");

        // The saved user name is kept. The password becomes the new hash, and the flag is false
        // because a hash is now stored.
        saveCredentials(userName, newPasswordHashed, false);

        if (listener!=null) {
          listener.onPasswordChangeSuccess();
        }
      }

      @Override
      public void onPasswordChnageFailed(Error error) {
        if (listener!=null) {
          listener.onPasswordChnageFailed(error);
        }
      }
    });
  }

  public void changeUserName(final String newUserName, String password, final UserNameChangeRequest.OnUserNameChangeListener listener) {

    // The supplied password must meet the minimum length before it is hashed and sent along with
    // the new name.
    if (password.length() < PASSWORD_MIN_LENGTH) {
      if (listener != null) {
        listener.onUserNameChnageFailed(Error.createValueTooShortError(PASSWORD_MIN_LENGTH, "password"));
      }

      return;
    }


    final String passwordHashed = PasswordUtil.MD5Password(password);

    userNameChangeRequest.changeUserName(newUserName, passwordHashed, new UserNameChangeRequest.OnUserNameChangeListener() {
      @Override
      public void onUserNameChangeSuccess(String userName) {
        // The stored password and its flag are carried over unchanged. Only the user name is
        // replaced, with the one the server returned.
        String password = dataStore.getString(KEY_PASSWORD, null);
        boolean passwordIsOpen = dataStore.getBoolean(KEY_PASSWORD_IS_OPEN, false);

        saveCredentials(userName, password, passwordIsOpen);

        if (listener!=null) {
          listener.onUserNameChangeSuccess(userName);
        }
      }

      @Override
      public void onUserNameChnageFailed(Error error) {
        if (listener!=null) {
          listener.onUserNameChnageFailed(error);
        }
      }
    });
  }

  public void deleteAccount(final DeleteAccountRequest.OnDeleteAccountListener listener) {
    // Both switches are turned off before the request. On success they stay off while credentials
    // are cleared and the connection is dropped. On failure both are turned back on.
    smarty.setAutologinEnabled(false);
    smarty.setAutoreconnectEnabled(false);
    deleteAccountRequest.deleteAccount(new DeleteAccountRequest.OnDeleteAccountListener() {

      @Override
      public void onDeleteAccountSuccess() {
        deleteCredentials();

        smarty.disconnect();

        if (listener!=null) {
          listener.onDeleteAccountSuccess();
        }
      }

      @Override
      public void onDeleteAccountFailed(Error error) {
        smarty.setAutoreconnectEnabled(true);
        smarty.setAutologinEnabled(true);

        if (listener!=null) {
          listener.onDeleteAccountFailed(error);
        }
      }
    });
  }

  public boolean isPasswordOpen() {
    return dataStore.contains(KEY_PASSWORD) && dataStore.getBoolean(KEY_PASSWORD_IS_OPEN, false);
  }

  public String getPassword() {
    // Returns the stored value as it is: plain after auto-registration, a hash after an explicit
    // login or a password change.
    return dataStore.getString(KEY_PASSWORD, null);
  }

}
