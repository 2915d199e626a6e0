/*
 * Part of the stand-in for the game's server: sign-in, accounts and profiles. Login registers a
 * new account when the user name is empty (the server names it "user<id>") or checks the name and
 * MD5 hash; its errors are 0 (protocol version other than 3), 2 (unknown user), 3 (wrong
 * password). The account requests change the password or the name or delete the account; a
 * profile variable is checked, stored, answered and pushed to the user as user.profile.update.
 */
package standin.server;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSDataWrapper;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.time.Year;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

class Accounts {
    static final int PROTOCOL_VERSION = 3;

    private static final Pattern USER_NAME = Pattern.compile("[A-Za-z0-9_.-]{3,20}");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    static final List<String> AVATARS = Arrays.asList(
            "avatars/default_01.png", "avatars/default_02.png", "avatars/default_03.png", "avatars/default_04.png",
            "avatars/default_05.png", "avatars/default_06.png", "avatars/default_07.png", "avatars/default_08.png",
            "fb://");

    private final GameServer server;
    private int lastId;

    Accounts(GameServer server) {
        this.server = server;
        server.handle("login", this::login);
        server.handle("logout", this::logout);
        server.handle("pong", request -> server.pongs++);
        server.handle("user.account.changePassword", this::changePassword);
        server.handle("user.account.changeName", this::changeName);
        server.handle("user.account.delete", this::delete);
        server.handle("user.profile.setProfileVariable", this::setProfileVariable);
    }

    private void login(Request request) {
        ISFSObject data = request.params.getSFSObject("params");
        String userName = request.params.getUtfString("userName");
        String password = request.params.getUtfString("password");
        Account account = server.accounts.get(userName);
        if (data == null || !Integer.valueOf(PROTOCOL_VERSION).equals(data.getInt("protocolVersion"))) {
            request.session.error("loginError", 0, "API version obsolete");
        } else if (userName.isEmpty()) {
            int id = ++lastId;
            while (server.accounts.containsKey("user" + id)) {
                id = ++lastId;
            }
            String country = data.getUtfString("countryCode");
            account = new Account(id, "user" + id, password, country != null ? country : "");
            server.accounts.put(account.name, account);
            signIn(request, account);
        } else if (account == null) {
            request.session.error("loginError", 2, "User name not recognized: " + userName);
        } else if (!account.passwordHash.equals(password)) {
            request.session.error("loginError", 3, "Wrong password for user: " + userName);
        } else {
            signIn(request, account);
        }
    }

    private void signIn(Request request, Account account) {
        request.session.account = account;
        ISFSObject loginData = new SFSObject();
        loginData.putSFSArray("profile", account.profileArray());
        ISFSObject data = new SFSObject();
        data.putSFSObject("user", account.user());
        data.putUtfString("zone", request.params.getUtfString("zoneName"));
        data.putSFSObject("data", loginData);
        request.session.send("login", data);
    }

    private void logout(Request request) {
        server.signOut(request.session);
        request.session.send("logout", new SFSObject());
    }

    private void changePassword(Request request) {
        if (!request.account().passwordHash.equals(request.params.getUtfString("oldPassword"))) {
            request.fail("auth.old_password_is_invalid", null, "oldPassword");
            return;
        }
        request.account().passwordHash = request.params.getUtfString("newPassword");
        request.reply(new SFSObject());
    }

    private void changeName(Request request) {
        Account account = request.account();
        String userName = request.params.getUtfString("userName");
        ISFSObject params = new SFSObject();
        params.putInt("min", 3);
        params.putInt("max", 20);
        if (!account.passwordHash.equals(request.params.getUtfString("password"))) {
            request.fail("auth.wrong_password_for_user", null, "password");
        } else if (userName == null || !USER_NAME.matcher(userName).matches()) {
            request.fail("user.name.invalid_format", params, "userName");
        } else if (server.accounts.containsKey(userName)) {
            request.fail("user.name.already_taken", null, "userName");
        } else {
            server.accounts.remove(account.name);
            account.name = userName;
            server.accounts.put(userName, account);
            ISFSObject result = new SFSObject();
            result.putUtfString("userName", userName);
            request.reply(result);
        }
    }

    /** Forgets the account and signs the user out; the client stays connected. */
    private void delete(Request request) {
        server.accounts.remove(request.account().name);
        request.reply(new SFSObject());
        logout(request);
    }

    private void setProfileVariable(Request request) {
        Account account = request.account();
        ISFSObject variable = request.params.getSFSObject("var");
        String name = variable != null ? variable.getUtfString("name") : null;
        if (name == null || !account.profile.containsKey(name)) {
            ISFSObject params = new SFSObject();
            params.putUtfString("varname", String.valueOf(name));
            request.fail("user_profile.variable.unknown", params, "var");
            return;
        }
        if (rejected(request, account, name, variable.get("value"))) {
            return;
        }
        ISFSObject stored = account.profile.get(name);
        stored.put("value", variable.get("value"));
        ISFSObject result = new SFSObject();
        result.putSFSObject("var", stored);
        request.reply(result);

        ISFSObject update = new SFSObject();
        update.putInt("userId", account.id);
        update.putSFSArray("profile", account.profileArray());
        for (Session session : server.sessionsOf(account)) {
            session.extensionResponse("user.profile.update", update);
        }
        server.buddies.profileChanged(account);
    }

    /**
     * Answers the first rule the value breaks and returns true; false when it breaks none. Only a
     * display name and a gender must have a value (null clears the others); a display name has 3
     * to 20 characters, a city up to 40, a country code 2 or none, an email is empty or well
     * formed and of no other account, a Facebook id of no other account, gender 0, 1 or 2, a year
     * of birth 0 (none) or from 1900 to this year, an avatar one of the defaults or Facebook's.
     */
    private boolean rejected(Request request, Account account, String name, SFSDataWrapper value) {
        ISFSObject params = new SFSObject();
        params.putUtfString("varname", name);
        Object object = value != null ? value.getObject() : null;
        if (object == null) {
            return (name.equals("DisplayName") || name.equals("Gender"))
                    && request.fail("validation.empty_value_not_allowed", params, name);
        }
        if (value.getTypeId() != Account.PROFILE_TYPES.get(name)) {
            return request.fail("user_profile.variable.invalid_type", params, name);
        }
        String text = object instanceof String ? (String) object : "";
        int number = object instanceof Integer ? (Integer) object : 0;
        switch (name) {
            case "DisplayName":
                return text.isEmpty() ? request.fail("validation.empty_value_not_allowed", params, name)
                        : length(request, params, name, text, 3, 20);
            case "City":
                return length(request, params, name, text, 0, 40);
            case "Country":
                return !text.isEmpty() && length(request, params, name, text, 2, 2);
            case "Email":
                if (!text.isEmpty() && !EMAIL.matcher(text).matches()) {
                    return request.fail("validation.invalid_email_format", params, name);
                }
                return !text.isEmpty() && usedByOther(account, name, text)
                        && request.fail("user_profile.email.already_in_use", params, name);
            case "FacebookId":
                return usedByOther(account, name, text)
                        && request.fail("user_profile.facebook.account_already_connected", params, name);
            case "Avatar":
                return !AVATARS.contains(text) && request.fail("validation.value_out_of_set", params, name);
            case "Gender":
                return (number < 0 || number > 2) && request.fail("validation.value_out_of_set", params, name);
            default: // YearOfBirth
                return number != 0 && (number < 1900 || number > Year.now().getValue())
                        && request.fail("validation.value_out_of_set", params, name);
        }
    }

    private boolean length(Request request, ISFSObject params, String name, String text, int min, int max) {
        if (text.length() >= min && text.length() <= max) {
            return false;
        }
        params.putInt("min", min);
        params.putInt("max", max);
        return request.fail(text.length() < min && min < max
                ? "validation.value_too_short" : "validation.value_has_wrong_length", params, name);
    }

    private boolean usedByOther(Account account, String name, String value) {
        for (Account other : server.accounts.values()) {
            if (other != account && value.equals(other.value(name))) {
                return true;
            }
        }
        return false;
    }
}
