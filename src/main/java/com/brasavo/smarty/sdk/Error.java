/*
 * Wraps an error as an SFS object holding an id string, a params object and an optional field
 * name, whether it came from a server payload or was built locally by the static factories. Both
 * constructors go through init, which stores the object and works out its validity once. getId
 * falls back to the internal-error id when that check failed, while the param and field getters
 * read the stored object directly. Ids are plain strings, and ErrorPrinter maps them to message
 * resources.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSDataType;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents error sent by server or SDK.
 */
@SuppressWarnings("WeakerAccess")
public class Error {
    /**
     * Keys of the wrapped object. isValidError requires id and params; fieldName is not checked.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_PARAMS = "params";
    private static final String KEY_FIELD_NAME = "fieldName";

    /**
     * Public ids may be compared by callers. The ids from CONNECTION_ERROR down are visible only
     * within this package.
     */
    public static final String LEADERBOARD_UNKNOWN = "leaderboard.identifier.unknown";
    public static final String SERVER_ERROR = "request.internal_error";
    public static final String INTERNAL_ERROR = "smarty.error";
    public static final String INVALID_REQUEST_DATA = "request.invalid_params";
    public static final String VALIDATION_ERROR_EMPTY_VALUE_NOT_ALLOWED = "validation.empty_value_not_allowed";
    public static final String VALIDATION_ERROR_VALUE_WRONG_LENGTH = "validation.value_has_wrong_length";
    public static final String VALIDATION_ERROR_INVALID_EMAIL_FORMAT = "validation.invalid_email_format";
    public static final String VALIDATION_ERROR_VALUE_OUT_OF_SET = "validation.value_out_of_set";
    public static final String VALIDATION_ERROR_VALUE_TOO_SHORT = "validation.value_too_short";
    public static final String USER_PROFILE_VARIABLE_UNKNOWN = "user_profile.variable.unknown";
    public static final String USER_PROFILE_VARIABLE_WRONG_VALUE_TYPE = "user_profile.variable.invalid_type";
    public static final String USER_NAME_ALREADY_TAKEN = "user.name.already_taken";
    public static final String USER_EMAIL_ALREADY_IN_USE = "user_profile.email.already_in_use";
    public static final String USER_OLD_PASSWORD_IS_INVALID = "auth.old_password_is_invalid";
    public static final String USER_NAME_WRONG_FORMAT = "user.name.invalid_format";
    public static final String FACEBOOK_ACCOUNT_ALREADY_CONNECTED = "user_profile.facebook.account_already_connected";
    static final String CONNECTION_ERROR = "connection.error";
    static final String SMARTFOX_ERROR = "smartfox.error";
    static final String AUTHENTICATION_ERROR = "auth.error";
    static final String AUTHENTICATION_ERROR_API_VERSION_OBSOLETE = "auth.api_version_obsolete";
    static final String AUTHENTICATION_ERROR_USER_NAME_NOT_RECOGNIZED = "auth.user_name_not_recognized";
    static final String AUTHENTICATION_ERROR_WRONG_PASSWORD_FOR_USER = "auth.wrong_password_for_user";
    /**
     * Keys inside the params of a smartfox error, written by createSmartFoxError and readable
     * through getShortParam and getParams.
     */
    static final String SMARTFOX_ERROR_PARAM_ERROR_CODE = "errorCode";
    static final String SMARTFOX_ERROR_PARAM_ERROR_MSG = "msg";
    private static final Logger logger = LoggerFactory.getLogger(Error.class);
    private ISFSObject error;
    /**
     * Worked out once in init, so later changes to the wrapped object never update it.
     */
    private boolean valid;

    static Error createConnectionError() {
        return new Error(CONNECTION_ERROR, new SFSObject(), null);
    }

    static Error createAuthenticationError() {
        return new Error(AUTHENTICATION_ERROR, new SFSObject(), null);
    }

    /**
     * Only login codes 0, 2 and 3 get their own ids. Any other code, for example 1, falls back to
     * the generic AUTHENTICATION_ERROR.
     */
    static Error createAuthenticationError(short smartFoxErrorCode) {
        switch (smartFoxErrorCode) {
            case 0:
                return new Error(AUTHENTICATION_ERROR_API_VERSION_OBSOLETE, new SFSObject(), null);
            case 2:
                return new Error(AUTHENTICATION_ERROR_USER_NAME_NOT_RECOGNIZED, new SFSObject(), null);
            case 3:
                return new Error(AUTHENTICATION_ERROR_WRONG_PASSWORD_FOR_USER, new SFSObject(), null);
            default:
                return new Error(AUTHENTICATION_ERROR, new SFSObject(), null);
        }
    }

    static Error createInternalError() {
        return new Error(INTERNAL_ERROR, new SFSObject(), null);
    }

    /**
     * Example: createValueTooShortError(6, "password") gives id value_too_short, params {min: 6}
     * and fieldName "password". ErrorPrinter fills template placeholders by param key, so "min" is
     * the name a message would use.
     */
    static Error createValueTooShortError(int min, String fieldName) {
        ISFSObject params = new SFSObject();
        params.putInt("min", min);
        return new Error(VALIDATION_ERROR_VALUE_TOO_SHORT, params, fieldName);
    }

    /**
     * Creates error object representing smartfox error.
     */
    static Error createSmartFoxError(Short smartFoxErrorCode, String smartFoxErrorMsg) {
        ISFSObject params = new SFSObject();
        params.putShort(SMARTFOX_ERROR_PARAM_ERROR_CODE, smartFoxErrorCode);
        params.putUtfString(SMARTFOX_ERROR_PARAM_ERROR_MSG, smartFoxErrorMsg);
        return new Error(SMARTFOX_ERROR, params, null);
    }

    /**
     * Wraps server data as it is. If the data is null or malformed, isValid is false and getId
     * returns INTERNAL_ERROR.
     */
    Error(ISFSObject error) {
        init(error);
    }

    Error(String id, ISFSObject params, String fieldName) {
        ISFSObject error = new SFSObject();
        error.putUtfString(KEY_ID, id);

        // The key is always written, as an explicit null when there is no field, so the stored
        // object always has a fieldName entry.
        if (fieldName != null) {
            error.putUtfString(KEY_FIELD_NAME, fieldName);
        } else {
            error.putNull(KEY_FIELD_NAME);
        }

        // A null params becomes an empty object, so locally built errors always pass the params
        // check in isValidError.
        if (params == null) {
            error.putSFSObject(KEY_PARAMS, new SFSObject());
        } else {
            error.putSFSObject(KEY_PARAMS, params);
        }

        init(error);
    }

    private void init(ISFSObject error) {
        this.error = error;
        this.valid = isValidError(error);
    }

    @Override
    public String toString() {
        // A null wrapped object is printed as "null" instead of a dump.
        return String.format(Locale.US, "{%s error: %s}", getClass().getSimpleName(),
                error != null ? error.getDump(false) : error);
    }

    /**
     * Returns an error id.
     */
    public String getId() {
        // For invalid data, getId logs a full dump and returns INTERNAL_ERROR. Callers therefore
        // get a usable id, as FacebookLoginHelper relies on when it calls equals on the result.
        if (valid) {
            return error.getUtfString(KEY_ID);
        } else {
            if (logger.isErrorEnabled()) {
                logger.error("Invalid error object. error: {}", error != null ? error.getDump(true) : null);
            }
            return INTERNAL_ERROR;
        }
    }

    /**
     * These getters do not check valid. ErrorPrinter.print calls getParams only after isValid
     * returns true.
     */
    ISFSObject getParams() {
        return error.getSFSObject(KEY_PARAMS);
    }

    Short getShortParam(String paramName) {
        return error.getSFSObject(KEY_PARAMS).getShort(paramName);
    }

    Integer getIntParam(String paramName) {
        return error.getSFSObject(KEY_PARAMS).getInt(paramName);
    }

    /**
     * Returns a name of the field that cause this error.
     * You should check if this field is null before using it.
     */
    String getFieldName() {
        return error.getUtfString(KEY_FIELD_NAME);
    }

    boolean isValid() {
        return valid;
    }

    String getDump(boolean trace) {
        return error.getDump(trace);
    }

    /**
     * Valid needs id present, typed UTF string and not null, plus params present as an SFS object.
     * Example: {id: null, params: {}} is invalid.
     */
    private boolean isValidError(ISFSObject error) {
        return error != null &&
                error.containsKey(KEY_ID) && error.get(KEY_ID).getTypeId() == SFSDataType.UTF_STRING && !error.isNull(KEY_ID) &&
                error.containsKey(KEY_PARAMS) && error.get(KEY_PARAMS).getTypeId() == SFSDataType.SFS_OBJECT;
    }
}
