/*
 * Checks at runtime that a given Activity's manifest entry declares every configChanges flag the
 * SDK needs. A static initializer builds the required bitmask together with the matching text for
 * the manifest attribute. Validation reads the package's activities from PackageManager and finds
 * the entry whose name equals the class's canonical name. If any required bit is missing, it
 * throws a RuntimeException whose message includes a ready-to-paste manifest snippet.
 */
package com.brasavo.smarty.sdk.internal.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validates configChanges properties of Activity defined in AndroidManifest.
 */
public class ActivityConfigurationValidator {
    public static final Logger logger = LoggerFactory.getLogger(ActivityConfigurationValidator.class);

    /**
     * Bitwise OR of the required ActivityInfo.CONFIG_* flags; filled once in the static block.
     */
    private static int requiredConfigChanges;
    /**
     * Kept in step with the bitmask: every flag OR-ed in adds its attribute name, separated by
     * '|', so the hint matches the check.
     */
    private static String requiredConfigChangesString;

    static {
        // Starts from 0 so only the flags OR-ed below are required.
        requiredConfigChanges = 0;

        requiredConfigChanges |= ActivityInfo.CONFIG_KEYBOARD;
        requiredConfigChangesString = "";
        requiredConfigChangesString += "keyboard";

        requiredConfigChanges |= ActivityInfo.CONFIG_KEYBOARD_HIDDEN;
        requiredConfigChangesString += "|keyboardHidden";

        requiredConfigChanges |= ActivityInfo.CONFIG_ORIENTATION;
        requiredConfigChangesString += "|orientation";

        requiredConfigChanges |= ActivityInfo.CONFIG_UI_MODE;
        requiredConfigChangesString += "|uiMode";

        requiredConfigChanges |= ActivityInfo.CONFIG_SCREEN_LAYOUT;
        requiredConfigChangesString += "|screenLayout";

        // These two flags are always added, with no check of the running platform level.
        addHoneycombRequiredConfigChanges();
    }

    private static void addHoneycombRequiredConfigChanges() {
        requiredConfigChanges |= ActivityInfo.CONFIG_SCREEN_SIZE;
        requiredConfigChangesString += "|screenSize";

        requiredConfigChanges |= ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE;
        requiredConfigChangesString += "|smallestScreenSize";
    }

    /**
     * Throws a RuntimeException if the package info cannot be read or if the activity's
     * configChanges lacks any required flag; it returns normally if the activity is not found in
     * the manifest.
     */
    public static void validateManifestConfiguration(Class<? extends Activity> activityClass, Context context) {
        String activityClassName = activityClass.getCanonicalName();
        String packageName = context.getPackageName();
        PackageInfo packageInfo;
        try {
            // GET_ACTIVITIES is needed so packageInfo.activities is filled for the lookup below.
            packageInfo = context.getPackageManager().getPackageInfo(
                    packageName,
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Failed to find package info. package: " + packageName, e);
        }

        ActivityInfo activityInfo = findActivityInfo(activityClassName, packageInfo);
        // Passes only if every required bit is set. Example: if the manifest omits screenSize,
        // that bit is 0 after masking, so the masked value differs from requiredConfigChanges and
        // the check fails.
        if (activityInfo != null &&
                (activityInfo.configChanges & requiredConfigChanges) != requiredConfigChanges) {
            String errorMessage = String.format(
                    "%s is not properly configured in AndroidManifest.xml. " +
                            "Please add below config to your AndroidManifest.xml:\n%s",
                    activityClassName, validManifestConfig(activityClass));
            throw new RuntimeException(errorMessage);
        }
    }

    /**
     * Matches on exact string equality with the canonical class name; returns null if no entry
     * matches.
     */
    private static ActivityInfo findActivityInfo(String activityName, PackageInfo packageInfo) {
        for (ActivityInfo activityInfo : packageInfo.activities) {
            if (activityInfo.name.equals(activityName)) {
                return activityInfo;
            }
        }
        return null;
    }

    /**
     * Builds the hint for the error message from the same flag string used by the check.
     */
    private static String validManifestConfig(Class<? extends Activity> activityClass) {
        String manifestString = "";
        manifestString += "<activity ";
        manifestString += "   android:name=\"" + activityClass.getCanonicalName() + "\"";
        manifestString += "    android:configChanges=\"" + requiredConfigChangesString + "\" />";
        return manifestString;
    }
}
