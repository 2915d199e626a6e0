/*
 * Builds and keeps the app's one Smarty. The settings come from the app manifest's meta-data
 * (smarty.serverAddress, smarty.serverPort, smarty.zone, smarty.gameProtocolVersion,
 * smarty.accountType); the context is Unity's current activity. Smarty runs on the app's main
 * looper and keeps its credentials in the app's private storage. Autoreconnect and autologin are
 * switched on, and autoreconnect waits while the app is in the background.
 */
package com.brasavo.smarty.sdk;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.brasavo.smarty.sdk.internal.utils.DataStore;
import com.brasavo.smarty.sdk.internal.utils.EventLoop;
import com.brasavo.smarty.sdk.internal.utils.UnanimousVoting;
import com.unity3d.player.UnityPlayer;

public class SmartyProvider {
    /** Package-private, so that tests can start the app anew. */
    static SmartyProvider instance;

    private Smarty smarty;

    public static synchronized SmartyProvider getInstance() {
        if (instance == null) {
            instance = new SmartyProvider();
        }
        return instance;
    }

    /**
     * Builds Smarty on the first call, which must come on the app's main thread.
     */
    public Smarty getSmarty() {
        if (smarty == null) {
            smarty = createSmarty(UnityPlayer.currentActivity);
        }
        return smarty;
    }

    private static Smarty createSmarty(Activity activity) {
        Bundle settings;
        try {
            settings = activity.getPackageManager().getApplicationInfo(
                    activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        final Smarty smarty = new Smarty(
                settings.getString("smarty.serverAddress"),
                settings.getInt("smarty.serverPort"),
                settings.getString("smarty.zone"),
                settings.getInt("smarty.gameProtocolVersion"),
                UserAccountType.valueOf(settings.getString("smarty.accountType")),
                new EventLoop.Handler(Looper.getMainLooper()),
                new DataStore(activity, "smarty"));

        // Unity's activity is already started when the game first asks for Smarty.
        final ApplicationStatusMonitor monitor = new ApplicationStatusMonitor(activity.getApplication(), 1);
        smarty.getAutoreconnectVoting().addVoter(new UnanimousVoting.Voter() {
            @Override
            public boolean getVote() {
                return monitor.isInForeground();
            }
        });
        monitor.addListener(new ApplicationStatusMonitor.ApplicationRunningStatusListener() {
            @Override
            public void applicationWentForeground() {
                smarty.getAutoreconnectVoting().requestVoteCounting();
            }

            @Override
            public void applicationWentBackground() {
                smarty.getAutoreconnectVoting().requestVoteCounting();
            }
        });
        // Lobby invitations show as notifications with the icon and sound the meta-data
        // smarty.notificationIcon and smarty.notificationSound name.
        new InvitationNotificationsHandler(activity.getApplicationContext(), smarty,
                settings.getInt("smarty.notificationIcon"), settings.getInt("smarty.notificationSound"));
        smarty.setAutoreconnectEnabled(true);
        smarty.setAutologinEnabled(true);
        return smarty;
    }
}
