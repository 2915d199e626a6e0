/*
 * Checks the manifest validator against activities registered in Robolectric's shadow package
 * manager with chosen configChanges flags, and against the activities declared under the SDK's own
 * package. declare writes an ActivityInfo keyed by the activity's canonical name, which the
 * validator then looks up by class.
 */
package com.brasavo.smarty.sdk.internal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityConfigurationValidatorTest {
    public static class Configured extends Activity {
    }

    public static class Lacking extends Activity {
    }

    private final Context context = RuntimeEnvironment.getApplication();

    private void declare(Class<? extends Activity> activity, int configChanges) {
        ActivityInfo info = new ActivityInfo();
        info.name = activity.getCanonicalName();
        info.packageName = context.getPackageName();
        info.configChanges = configChanges;
        shadowOf(context.getPackageManager()).addOrUpdateActivity(info);
    }

    @Test
    public void acceptsAnActivityWithTheNeededConfigChangesAndThrowsForOneLackingThem() {
        // These are the seven flags treated as required. Configured gets them plus locale, showing
        // an extra flag is accepted, and Lacking gets all but uiMode, so the thrown message must
        // name uiMode.
        int needed = ActivityInfo.CONFIG_KEYBOARD | ActivityInfo.CONFIG_KEYBOARD_HIDDEN
                | ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_UI_MODE | ActivityInfo.CONFIG_SCREEN_LAYOUT
                | ActivityInfo.CONFIG_SCREEN_SIZE | ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE;
        declare(Configured.class, needed | ActivityInfo.CONFIG_LOCALE);
        declare(Lacking.class, needed & ~ActivityInfo.CONFIG_UI_MODE);
        ActivityConfigurationValidator.validateManifestConfiguration(Configured.class, context);
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> ActivityConfigurationValidator.validateManifestConfiguration(Lacking.class, context));
        assertTrue(e.getMessage(), e.getMessage().contains("uiMode"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theSdksOwnActivitiesPass() throws Exception {
        ActivityInfo[] activities = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Counts the activities whose names carry the SDK prefix. The assertion pins that there
        // are exactly six, so adding or removing one means changing the expected number.
        int checked = 0;
        for (ActivityInfo info : activities) {
            if (info.name.startsWith("com.brasavo.smarty.")) {
                ActivityConfigurationValidator.validateManifestConfiguration(
                        (Class<? extends Activity>) Class.forName(info.name), context);
                checked++;
            }
        }
        assertEquals(6, checked);
    }
}
