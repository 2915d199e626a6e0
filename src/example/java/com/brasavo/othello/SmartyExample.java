/*
 * The SDK's start, with the host's and the game's part: the host runs the stand-in server where
 * the manifest's settings point, the game asks SmartyProvider for Smarty, which connects and signs
 * in by itself (a new install registers an account the server names), then reads the user's
 * profile.
 */
package com.brasavo.othello;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.brasavo.smarty.sdk.Smarty;
import com.brasavo.smarty.sdk.SmartyProvider;
import com.brasavo.smarty.sdk.UserProfile;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import standin.server.GameServer;

public class SmartyExample {
    /** The stand-in server the host runs, for the host's parts that set it up. */
    static GameServer server;
    /** The manifest's settings, for the other devices that reach the same server. */
    static Bundle settings;

    static void run(Activity activity) throws PackageManager.NameNotFoundException {
        System.out.println("== Smarty's start");
        settings = activity.getPackageManager().getApplicationInfo(
                activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
        server = GameServer.start(settings.getString("smarty.serverAddress"), settings.getInt("smarty.serverPort"));

        Smarty smarty = SmartyProvider.getInstance().getSmarty();
        waitFor(smarty::isAuthenticated);
        UserProfile profile = smarty.getMySelf().getProfile();
        System.out.println("Signed in as " + smarty.getMySelf().getName() + ", display name: "
                + profile.getDisplayName() + ", country: " + profile.getCountry());
    }

    /** Runs the app's main looper until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 1000) {
                throw new IllegalStateException("The example waited in vain");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            LockSupport.parkNanos(5000000);
        }
    }

    /** Calls an SDK method as Unity does (through JNI, where package-private members are reachable too). */
    static Object call(Object target, String method, Object... args) {
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                try {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException(method);
    }
}
