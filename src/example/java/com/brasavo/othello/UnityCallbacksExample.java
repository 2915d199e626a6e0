/*
 * The game's part for the SDK's callbacks in the example: the game implements the delegates and
 * registers them through the *Unity wrappers; each delegate prints the call it gets. The network
 * drops, the SDK reconnects, signs in again and gets the buddy list, and the game changes the user's
 * city.
 */
package com.brasavo.othello;

import com.brasavo.smarty.sdk.AuthenticationListenerOnLoginUnity;
import com.brasavo.smarty.sdk.BuddyManagerStateListenerOnStateEnterUnity;
import com.brasavo.smarty.sdk.ConnectionListenerOnConnectionLostUnity;
import com.brasavo.smarty.sdk.ConnectionListenerOnConnectionUnity;
import com.brasavo.smarty.sdk.Smarty;
import com.brasavo.smarty.sdk.SmartyProvider;
import com.brasavo.smarty.sdk.User;
import com.brasavo.smarty.sdk.UserProfile;
import com.brasavo.smarty.sdk.UserProfileUpdateListenerOnUpdateUnity;
import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackO;
import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOO;
import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOOO;

import java.lang.reflect.Method;

public class UnityCallbacksExample {
    static void run() {
        System.out.println("== Unity callback wrappers");
        try {
            play(SmartyProvider.getInstance().getSmarty());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void play(final Smarty smarty) throws ReflectiveOperationException {
        smarty.addConnectionListener(new ConnectionListenerOnConnectionUnity(1, new Delegate("OnConnection")));
        smarty.addConnectionListener(new ConnectionListenerOnConnectionLostUnity(2, new Delegate("OnConnectionLost")));
        smarty.addAuthenticationListener(new AuthenticationListenerOnLoginUnity(3, new Delegate("OnLogin")));
        invoke(invoke(smarty, "getBuddyManager"), "addStateListener",
                new BuddyManagerStateListenerOnStateEnterUnity(5, new Delegate("OnBuddyManagerStateEnter")));
        // the network drops; the SDK signs in again
        final User before = smarty.getMySelf();
        invoke(smarty, "killConnection");
        SmartyExample.waitFor(() -> smarty.isAuthenticated() && smarty.getMySelf() != before);

        UserProfile profile = smarty.getMySelf().getProfile();
        profile.addUpdateListener(new UserProfileUpdateListenerOnUpdateUnity(4, new Delegate("OnProfileUpdate")));
        invoke(profile, "setStringVariable", "City", "Nitra");
        SmartyExample.waitFor(() -> "Nitra".equals(profile.getCity()));
    }

    /** Calls an SDK method as Unity does, through JNI, which reaches package-private ones too. */
    private static Object invoke(Object target, String method, Object... args) throws ReflectiveOperationException {
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    /** The game's delegate: prints what it is called with. */
    private static class Delegate implements DelegateCallbackO, DelegateCallbackOO, DelegateCallbackOOO {
        private final String name;

        Delegate(String name) {
            this.name = name;
        }

        private void print(Object... args) {
            StringBuilder text = new StringBuilder("Unity delegate <- " + name + "(");
            for (int i = 0; i < args.length; i++) {
                Object arg = args[i];
                text.append(i > 0 ? ", " : "").append(arg instanceof UserProfile
                        ? "{UserProfile city: " + ((UserProfile) arg).getCity() + "}" : arg);
            }
            System.out.println(text.append(")"));
        }

        public void call(Object arg1) { print(arg1); }
        public void call(Object arg1, Object arg2) { print(arg1, arg2); }
        public void call(Object arg1, Object arg2, Object arg3) { print(arg1, arg2, arg3); }
    }
}
