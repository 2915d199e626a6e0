/*
 * The game's part for the SDK's callbacks in the example: the game implements the delegates and
 * registers them through the *Unity wrappers; each delegate prints the call it gets. The network
 * drops, the SDK reconnects, signs in again and gets the buddy list, and the game changes the user's
 * city. Then another device (a SmartFox client) opens a lobby with a password that the game's player
 * joins: in the game room the server makes, the device loads its resources and is ready, the game
 * plays, the device sends a move and leaves. Unity reaches the SDK through JNI, package-private
 * members too.
 */
package com.brasavo.othello;

import com.brasavo.smarty.sdk.AuthenticationListenerOnLoginUnity;
import com.brasavo.smarty.sdk.BuddyManagerStateListenerOnStateEnterUnity;
import com.brasavo.smarty.sdk.ConnectionListenerOnConnectionLostUnity;
import com.brasavo.smarty.sdk.ConnectionListenerOnConnectionUnity;
import com.brasavo.smarty.sdk.GameRoom;
import com.brasavo.smarty.sdk.GameRoomMessageListenerOnMessageUnity;
import com.brasavo.smarty.sdk.GameRoomStateListenerOnStateChangeUnity;
import com.brasavo.smarty.sdk.GameRoomUserResourcesLoadedListenerOnUserResourcesLoadedUnity;
import com.brasavo.smarty.sdk.RoomUserListenerOnUserExitRoomUnity;
import com.brasavo.smarty.sdk.Smarty;
import com.brasavo.smarty.sdk.SmartyProvider;
import com.brasavo.smarty.sdk.User;
import com.brasavo.smarty.sdk.UserProfile;
import com.brasavo.smarty.sdk.UserProfileUpdateListenerOnUpdateUnity;
import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackO;
import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOO;
import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOOO;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.Arrays;

import sfs2x.client.SmartFox;
import sfs2x.client.entities.Room;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LeaveRoomRequest;
import sfs2x.client.requests.SetRoomVariablesRequest;

public class UnityCallbacksExample {
    /**
     * SmartyExample.run must have run first: it fills SmartyExample.settings, which is null until
     * then, and starts the server that both the SDK and the other device connect to.
     */
    static void run() {
        System.out.println("== Unity callback wrappers");
        Smarty smarty = SmartyProvider.getInstance().getSmarty();
        reconnect(smarty);
        meet(smarty, SmartyExample.settings.getString("smarty.serverAddress"), SmartyExample.settings.getInt("smarty.serverPort"));
    }

    /**
     * All four listeners are added before the connection is killed, so the delegates print the
     * lost connection, the new connection, the login and the buddy manager's state as each
     * happens.
     */
    private static void reconnect(final Smarty smarty) {
        smarty.addConnectionListener(new ConnectionListenerOnConnectionUnity(1, new Delegate("OnConnection")));
        smarty.addConnectionListener(new ConnectionListenerOnConnectionLostUnity(2, new Delegate("OnConnectionLost")));
        smarty.addAuthenticationListener(new AuthenticationListenerOnLoginUnity(3, new Delegate("OnLogin")));
        // getBuddyManager and addStateListener are reached by reflection through
        // SmartyExample.call, which invokes the first declared method with that name and argument
        // count.
        SmartyExample.call(SmartyExample.call(smarty, "getBuddyManager"), "addStateListener",
                new BuddyManagerStateListenerOnStateEnterUnity(4, new Delegate("OnBuddyManagerStateEnter")));
        // the network drops; the SDK signs in again
        final User before = smarty.getMySelf();
        SmartyExample.call(smarty, "killConnection");
        SmartyExample.waitFor(() -> smarty.isAuthenticated() && smarty.getMySelf() != before);

        UserProfile profile = smarty.getMySelf().getProfile();
        // The listener is added before the change so OnProfileUpdate fires for it; Delegate.print
        // shows the profile's city.
        profile.addUpdateListener(new UserProfileUpdateListenerOnUpdateUnity(5, new Delegate("OnProfileUpdate")));
        SmartyExample.call(profile, "setStringVariable", "City", "Nitra");
        // Each waitFor idles the main looper 100 ms per try and throws after 1000 tries.
        SmartyExample.waitFor(() -> "Nitra".equals(profile.getCity()));
    }

    private static void meet(Smarty smarty, String host, int port) {
        // The device is set to open a lobby named "device's lobby" with the password "secret",
        // which the game's player uses below.
        final SmartFox device = MatchMakingExample.lobbyDevice("device's lobby", "secret");
        // A one-element array lets the lambda below store the room; each roomJoin replaces it, so
        // it ends up holding the game room once the device moves there.
        final Room[] joined = new Room[1];
        device.addEventListener("roomJoin", event -> joined[0] = (Room) event.getArguments().get("room"));
        device.connect(host, port);
        SmartyExample.waitFor(() -> joined[0] != null);

        final Object rooms = SmartyExample.call(smarty, "getRoomManager");
        // The game's player joins the device's lobby by its id with the same password.
        SmartyExample.call(rooms, "joinLobbyRoom", joined[0].getId(), "secret");
        // The wait needs both sides: the device's latest room is a game, and Smarty's room manager
        // already knows that room.
        SmartyExample.waitFor(() -> joined[0].isGame() && SmartyExample.call(rooms, "getRoomById", joined[0].getId()) != null);
        final GameRoom room = (GameRoom) SmartyExample.call(rooms, "getRoomById", joined[0].getId());
        // The four listeners are registered before either side reports ready, so no state change
        // or message is missed.
        room.addStateListener(new GameRoomStateListenerOnStateChangeUnity(6, new Delegate("OnGameRoomStateChange")));
        room.addUserResourcesLoadedListener(new GameRoomUserResourcesLoadedListenerOnUserResourcesLoadedUnity(7,
                new Delegate("OnUserResourcesLoaded")));
        room.addMessageListener(new GameRoomMessageListenerOnMessageUnity(8, new Delegate("OnGameRoomMessage")));
        room.addUserListener(new RoomUserListenerOnUserExitRoomUnity(9, new Delegate("OnUserExitRoom")));

        int id = device.getMySelf().getId();
        // For a device user id of 7 this sets resLoaded_7 and ready_7 on the room.
        device.send(new SetRoomVariablesRequest(Arrays.asList(MatchMakingExample.privateTrue("resLoaded_" + id),
                MatchMakingExample.privateTrue("ready_" + id)),
                joined[0]));
        // sendReady is package-private, so it too goes through reflection; play starts only when
        // the room's state reaches PLAYING.
        SmartyExample.call(room, "sendReady");
        SmartyExample.waitFor(() -> room.getState() == GameRoom.State.PLAYING);
        // The message names the room by id and carries the move as a nested object under "msg".
        SFSObject message = new SFSObject();
        message.putInt("room", joined[0].getId());
        SFSObject move = new SFSObject();
        move.putUtfString("move", "d3");
        message.putSFSObject("msg", move);
        device.send(new ExtensionRequest("game.room.msg", message));
        device.send(new LeaveRoomRequest(joined[0]));
        // Disconnecting only after the room is down to one joined user, the game's player, lets
        // OnUserExitRoom report the departure first.
        SmartyExample.waitFor(() -> room.getJoinedUsers().size() == 1);
        device.disconnect();
    }

    /** The game's delegate: prints what it is called with. */
    private static class Delegate implements DelegateCallbackO, DelegateCallbackOO, DelegateCallbackOOO {
        private final String name;

        Delegate(String name) {
            this.name = name;
        }

        /**
         * A UserProfile is shown by its city; any other argument goes through
         * StringBuilder.append, so null prints as "null", e.g. "Unity delegate <- OnLogin(x,
         * null)".
         */
        private void print(Object... args) {
            StringBuilder text = new StringBuilder("Unity delegate <- " + name + "(");
            for (int i = 0; i < args.length; i++) {
                Object arg = args[i];
                text.append(i > 0 ? ", " : "").append(arg instanceof UserProfile
                        ? "{UserProfile city: " + ((UserProfile) arg).getCity() + "}" : arg);
            }
            System.out.println(text.append(")"));
        }

        /**
         * One overload per arity lets a single Delegate serve wrappers that pass one, two or three
         * arguments.
         */
        public void call(Object arg1) { print(arg1); }
        public void call(Object arg1, Object arg2) { print(arg1, arg2); }
        public void call(Object arg1, Object arg2, Object arg3) { print(arg1, arg2, arg3); }
    }
}
