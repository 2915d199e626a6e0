/*
 * Turns an Error into a localized user-facing string. print checks the error's validity, looks up
 * its id in a static table of string resource ids and loads the template through the Context. It
 * then fills {{name}} placeholders, first from per-instance global params (the app name), then
 * from the error's own params. A null or invalid error, an unknown id or a missing placeholder
 * value gives the internal-error message instead, so print always returns a resource string.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("WeakerAccess")
public class ErrorPrinter {

    /**
     * Several ids share one message: user-name-not-recognized and wrong-password both map to the
     * same text, and generic AUTHENTICATION_ERROR maps to the disconnected message. Every id
     * constant in Error has an entry, so only other ids, such as server-sent ones, miss the table.
     */
    private static final Map<String, Integer> ERROR_MESSAGES_IDS;
    static {
        Map<String, Integer> map = new HashMap<>();

        map.put(Error.SERVER_ERROR, R.string.smarty__error_msg__server_error);
        map.put(Error.INVALID_REQUEST_DATA, R.string.smarty__error_msg__invalid_request_data);
        map.put(Error.VALIDATION_ERROR_EMPTY_VALUE_NOT_ALLOWED,     R.string.smarty__error_msg__validation_error_empty_value_not_allowed);
        map.put(Error.VALIDATION_ERROR_VALUE_WRONG_LENGTH,          R.string.smarty__error_msg__validation_error_value_wrong_length);
        map.put(Error.VALIDATION_ERROR_INVALID_EMAIL_FORMAT,        R.string.smarty__error_msg__validation_error_invalid_email_format);
        map.put(Error.VALIDATION_ERROR_VALUE_OUT_OF_SET,            R.string.smarty__error_msg__validation_error_value_out_of_set);
        map.put(Error.VALIDATION_ERROR_VALUE_TOO_SHORT,             R.string.smarty__error_msg__validation_error_value_too_short);
        map.put(Error.USER_PROFILE_VARIABLE_UNKNOWN,                R.string.smarty__error_msg__user_profile_variable_unknown);
        map.put(Error.USER_PROFILE_VARIABLE_WRONG_VALUE_TYPE,       R.string.smarty__error_msg__user_profile_variable_wrong_value_type);
        map.put(Error.USER_NAME_ALREADY_TAKEN,                      R.string.smarty__error_msg__user_name_already_taken);
        map.put(Error.USER_EMAIL_ALREADY_IN_USE,                    R.string.smarty__error_msg__user_email_already_in_use);
        map.put(Error.USER_OLD_PASSWORD_IS_INVALID,                 R.string.smarty__error_msg__user_old_password_is_invalid);
        map.put(Error.USER_NAME_WRONG_FORMAT,                       R.string.smarty__error_msg__user_name_wrong_format);
        map.put(Error.FACEBOOK_ACCOUNT_ALREADY_CONNECTED,           R.string.smarty__error_msg__facebook_account_already_connected);
        map.put(Error.LEADERBOARD_UNKNOWN,                          R.string.smarty__error_msg__leaderboard_unknown);

        map.put(Error.SMARTFOX_ERROR,               R.string.smarty__error_msg__smartfox_error);
        map.put(Error.INTERNAL_ERROR,               R.string.smarty__error_msg__internal_error);
        map.put(Error.CONNECTION_ERROR,             R.string.smarty__error_msg__connection_error);
        map.put(Error.AUTHENTICATION_ERROR,         R.string.smarty__error_msg__disconnected);
        map.put(Error.AUTHENTICATION_ERROR_API_VERSION_OBSOLETE,        R.string.smarty__error_msg__authentication_error_api_version_obsolete);
        map.put(Error.AUTHENTICATION_ERROR_USER_NAME_NOT_RECOGNIZED,    R.string.smarty__error_msg__authentication_error_user_name_or_password_is_incorrect);
        map.put(Error.AUTHENTICATION_ERROR_WRONG_PASSWORD_FOR_USER,     R.string.smarty__error_msg__authentication_error_user_name_or_password_is_incorrect);

        ERROR_MESSAGES_IDS = map;
    }

    /**
     * The match is reluctant, so "{{a}} and {{b}}" yields the two groups a and b, not one match
     * spanning both.
     */
    private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("\\{\\{(.*?)\\}\\}");
    private static final Logger logger = LoggerFactory.getLogger(ErrorPrinter.class);

    private Context context;
    /**
     * Global params are checked before error params, so an error param named appName never
     * replaces the app label.
     */
    private SFSObject globalParams;

    public ErrorPrinter(Context context) {
        this.context = context;
        globalParams = new SFSObject();
        // The app label is read once, at construction.
        globalParams.putUtfString("appName", context.getString(context.getApplicationInfo().labelRes));
    }

    public String print(Error error) {
        String errorMsg = null;
        if (error != null && error.isValid()) {
            String errorId = error.getId();
            // An id with no entry in the table is logged and falls back to the internal-error
            // text.
            Integer errorMsgId = ERROR_MESSAGES_IDS.get(errorId);
            if (errorMsgId != null) {
                errorMsg = formatMessage(context.getString(errorMsgId), error.getParams());
                // A null result means some placeholder had no value. The generic internal-error
                // text is shown instead of a message containing "??".
                if (errorMsg == null) {
                    errorMsg = context.getString(ERROR_MESSAGES_IDS.get(Error.INTERNAL_ERROR));
                }
            } else {
                logger.error("Message text for error id {} doesn't exist.", errorId);
                errorMsg = context.getString(R.string.smarty__error_msg__internal_error);
            }
        } else if (error != null) {
            logger.error("Invalid error object. error: {}", error);
            errorMsg = context.getString(R.string.smarty__error_msg__internal_error);
        } else {
            logger.error("Missing error object.");
            errorMsg = context.getString(R.string.smarty__error_msg__internal_error);
        }
        return errorMsg;
    }

    /**
     * Replaces {{name}} placeholders with global or error params; returns null if any param is missing.
     */
    private String formatMessage(String msgTemplate, ISFSObject fieldsMap) {
        // Copies the text before each match, then the value for that match, then the text after
        // the last match. Example: "Hi {{appName}}!" with appName "Demo" gives "Hi ", then "Demo",
        // then "!", so the result is "Hi Demo!". Values go through toString, so an int param 6
        // becomes "6".
        StringBuilder msgTemplateStrBuilder = new StringBuilder(msgTemplate);
        Matcher matcher = PLACEHOLDER_PATTERN.matcher(msgTemplateStrBuilder);

        String formattedMessage = "";
        String textBuffer = "";
        int nextSegmentIndex = 0;
        boolean ok = true;
        while (matcher.find()) {
            int startIndex = matcher.start();
            int endIndex = matcher.end();

            textBuffer += msgTemplateStrBuilder.substring(nextSegmentIndex, startIndex);
            String fieldName = matcher.group(1);
            // A key that is present but holds null counts as missing.
            if (globalParams.containsKey(fieldName) && !globalParams.isNull(fieldName)) {
                textBuffer += globalParams.get(fieldName).getObject().toString();
            } else if (fieldsMap.containsKey(fieldName) && !fieldsMap.isNull(fieldName)) {
                textBuffer += fieldsMap.get(fieldName).getObject().toString();
            } else {
                logger.error("Error object is missing '{}' param.", fieldName);
                // The loop keeps going so that every missing param is logged. The text built here
                // is thrown away when ok is false.
                textBuffer += "??";
                ok = false;
            }
            nextSegmentIndex = endIndex;
        }
        // Appends the tail after the last placeholder. A template with no placeholders is copied
        // whole, because nextSegmentIndex stays 0.
        if (nextSegmentIndex < msgTemplateStrBuilder.length()) {
            textBuffer += msgTemplateStrBuilder.substring(nextSegmentIndex, msgTemplateStrBuilder.length());
        }
        formattedMessage += textBuffer;

        return ok ? formattedMessage : null;
    }
}
