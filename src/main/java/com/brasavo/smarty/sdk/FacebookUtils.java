/*
 * Reads the Facebook API version once, at class load, by calling ServerProtocol through
 * reflection, so neither method has to exist at compile time. getApiVersion tries
 * getDefaultAPIVersion first, then getAPIVersion.
 */
package com.brasavo.smarty.sdk;

import com.facebook.internal.ServerProtocol;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FacebookUtils {

    public static String API_VERSION = getApiVersion();

    private static String getApiVersion() {
        String version = getApiVersionInternal();
        // A null result from the first lookup, whether it failed or returned null, triggers the
        // second one. If both fail, API_VERSION stays null.
        if (version == null) {
            version = getFbApiVersionLegacyInternal();
        }
        return version;
    }

    private static String getApiVersionInternal() {
        try {
            Method getDefaultApiVersionMethod = ServerProtocol.class.getMethod("getDefaultAPIVersion");
            return (String) getDefaultApiVersionMethod.invoke(null);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {
            return null;
        }
    }

    private static String getFbApiVersionLegacyInternal() {
        try {
            Method getApiVersionMethod = ServerProtocol.class.getMethod("getAPIVersion");
            return (String) getApiVersionMethod.invoke(null);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {
            return null;
        }
    }
}
