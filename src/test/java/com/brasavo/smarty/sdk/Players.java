package com.brasavo.smarty.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.os.Looper;

import com.brasavo.smarty.sdk.internal.utils.DataStore;
import com.brasavo.smarty.sdk.internal.utils.EventLoop;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;
import com.squareup.picasso.PicassoProvider;
import com.unity3d.player.UnityPlayer;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.server.GameServer;

/**
 * The stand-in server on a free port, Unity's activity with the SDK's settings pointed at it, and
 * signed-in players, each its own Smarty: the game's (SmartyProvider's) and others.
 */
class Players {
    static final String HOST = "127.0.0.1";

    GameServer server;
    final int port;
    /** Unity's activity, and its controller to send the app to the background and back. */
    final Activity unity;
    final ActivityController<Activity> unityController;
    private final List<Smarty> started = new ArrayList<>();

    Players() throws Exception {
        UnityPlayer.messages.clear();
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        startServer();
        // Android creates the manifest's providers at the app's start, Robolectric on first use only.
        Robolectric.setupContentProvider(PicassoProvider.class);
        unityController = Robolectric.buildActivity(Activity.class).setup();
        unity = unityController.get();
        UnityPlayer.currentActivity = unity;
        shadowOf(unity.getPackageManager()).getInternalMutablePackageInfo(unity.getPackageName())
                .applicationInfo.metaData.putInt("smarty.serverPort", port);
    }

    /** A new server on the same port, as after a restart: it knows no accounts. */
    void startServer() {
        server = GameServer.start(HOST, port);
    }

    /** The game's Smarty, as SmartyProvider starts it, signed in. */
    Smarty game() {
        return signedIn(SmartyProvider.getInstance().getSmarty());
    }

    /** Another player's Smarty, signed in as a new user. */
    Smarty other(String name) {
        Smarty smarty = new Smarty(HOST, port, "Othello", 1, UserAccountType.NORMAL,
                new EventLoop.Handler(Looper.getMainLooper()), new DataStore(unity, name));
        smarty.setAutoreconnectEnabled(true);
        smarty.setAutologinEnabled(true);
        return signedIn(smarty);
    }

    private Smarty signedIn(Smarty smarty) {
        started.add(smarty);
        await(smarty::isAuthenticated);
        return smarty;
    }

    void stop() throws ReflectiveOperationException {
        for (Smarty smarty : started) {
            kill(smarty);
        }
        server.stop();
        endApp();
    }

    /** Drops a player's connection for good and waits until its Smarty has handled the loss. */
    static void kill(Smarty smarty) {
        smarty.setAutoreconnectEnabled(false);
        smarty.setAutologinEnabled(false);
        final boolean[] lost = {!smarty.isConnected()};
        smarty.addConnectionListener(new ConnectionListener() {
            public void onConnection(Smarty smarty) { }
            public void onConnectionFailed(Smarty smarty) { }
            public void onConnectionLost(Smarty smarty) { lost[0] = true; }
        });
        smarty.killConnection();
        await(() -> lost[0]);
    }

    /** Ends this run of the app: the next one starts a new Smarty, with new local broadcasts. */
    static void endApp() throws ReflectiveOperationException {
        SmartyProvider.instance = null;
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
    }

    /** Runs the main looper, its clock going faster than real time, until the condition holds. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The error id the request finishes with, or "ok". */
    static String finish(PendingResult<?> pending) {
        List<String> outcome = new ArrayList<>();
        pending.setOnFinishListener((result, error) -> outcome.add(error != null ? error.getId() : "ok"));
        await(() -> !outcome.isEmpty());
        return outcome.get(0);
    }

    /** Both players of a game room send ready; the game plays after the countdown. */
    static void play(GameRoom room, GameRoom otherRoom) {
        room.sendReady();
        otherRoom.sendReady();
        await(() -> room.getState() == GameRoom.State.PLAYING && otherRoom.getState() == GameRoom.State.PLAYING);
    }

    /** An invitation's data that names a lobby to join. */
    static Data lobbyInvitation(int lobbyRoomId, String password) {
        Data lobby = new Data();
        lobby.putString("$type", InvitationType.LOBBY.toString());
        lobby.putInt("lobbyRoomId", lobbyRoomId);
        lobby.putString("lobbyRoomPassword", password);
        return lobby;
    }

    /** What the system does when the user taps a notification's action or swipes it away. */
    static void send(PendingIntent intent) {
        try {
            intent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
    }

    /** Records what a player's room and invitation listeners hear, as "name detail" strings. */
    static class Calls implements RoomManager.RoomListener, Room.UserListener,
            InvitationManager.InvitationSendingListener, InvitationManager.InvitationReceivingListener {
        final List<String> list = Collections.synchronizedList(new ArrayList<>());
        Room room;
        Invitation received;

        Calls(Smarty smarty) {
            smarty.getRoomManager().addRoomListener(this);
            smarty.getInvitationManager().addInvitationSendingListener(this);
            smarty.getInvitationManager().addInvitationReceivingListener(this);
        }

        void await(String call) {
            Players.await(() -> list.contains(call));
        }

        public void onRoomJoin(RoomManager manager, Room room) {
            this.room = room;
            room.addUserListener(this);
            list.add("join " + room.getClass().getSimpleName() + " " + room.getJoinedUsers().size());
        }
        public void onRoomJoinError(RoomManager manager, Error error) { list.add("joinError " + error.getId()); }
        public void onRoomLeave(RoomManager manager, Room room) { list.add("leave " + room.getClass().getSimpleName()); }
        public void onUserEnterRoom(Room room, User user) { list.add("enter " + user.getName()); }
        public void onUserExitRoom(Room room, User user) { list.add("exit " + user.getName()); }
        public void onInvitationSend(InvitationManager manager, Invitation invitation) { list.add("sent"); }
        public void onInvitationReceivedReply(InvitationManager manager, Invitation invitation) {
            list.add("reply " + invitation.getReply().getType());
        }
        public void onReceiveInvitation(InvitationManager manager, Invitation invitation) {
            received = invitation;
            list.add("invitation from " + invitation.getInviter().getName());
        }
        public void onReceivedInvitationExpirationTick(InvitationManager manager, Invitation invitation) {
            list.add("tick");
        }
        public void onReceivedInvitationReply(InvitationManager manager, Invitation invitation) {
            list.add("answered " + invitation.getReply().getType());
        }
    }
}
