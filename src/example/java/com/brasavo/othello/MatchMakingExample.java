/*
 * Match making, the game's part: Unity opens MatchMakingActivityProxy to play a random player, the
 * player taps Play once the game room is there, and Unity receives GameStarted with the game room's
 * id. The random player is another device, here a SmartFox client that signs up, opens a lobby
 * without password and sends ready in the game room the server makes.
 */
package com.brasavo.othello;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.brasavo.smarty.sdk.Data;
import com.brasavo.smarty.sdk.GameSettings;
import com.brasavo.smarty.sdk.MatchMakingActivity;
import com.brasavo.smarty.sdk.MatchMakingActivityProxy;
import com.brasavo.smarty.sdk.R;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import sfs2x.client.SmartFox;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.variables.RoomVariable;
import sfs2x.client.entities.variables.SFSRoomVariable;
import sfs2x.client.requests.CreateRoomRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.RoomSettings;
import sfs2x.client.requests.SetRoomVariablesRequest;
import sfs2x.client.util.PasswordUtil;

public class MatchMakingExample {
    static void run(Activity unity) {
        System.out.println("== match making with a random player");
        ActivityController<MatchMakingActivityProxy> proxy = Robolectric.buildActivity(MatchMakingActivityProxy.class,
                MatchMakingActivityProxy.intentForCreateAndJoinLobbyAction(unity, new GameSettings(new Data()), null)).setup();
        ShadowActivity.IntentForResult started = shadowOf(proxy.get()).getNextStartedActivityForResult();
        MatchMakingActivity matchMaking = Robolectric.buildActivity(MatchMakingActivity.class, started.intent).setup().get();

        randomPlayer(SmartyExample.settings.getString("smarty.serverAddress"), SmartyExample.settings.getInt("smarty.serverPort"));
        View play = matchMaking.findViewById(R.id.smarty__fragment_match_making__button_play);
        SmartyExample.waitFor(play::isEnabled);
        System.out.println("The player taps Play");
        play.performClick();
        SmartyExample.waitFor(matchMaking::isFinishing);
        ShadowActivity result = shadowOf(matchMaking);
        shadowOf(proxy.get()).receiveResult(started.intent, result.getResultCode(), result.getResultIntent());
    }

    private static void randomPlayer(String host, int port) {
        SmartFox device = lobbyDevice("random player's lobby", "");
        device.addEventListener("roomJoin", event -> {
            Room room = (Room) event.getArguments().get("room");
            if (room.isGame()) {
                device.send(new SetRoomVariablesRequest(Collections.singletonList(privateTrue("ready_" + device.getMySelf().getId())), room));
            }
        });
        device.connect(host, port);
    }

    /**
     * Another device with only SmartFox's client: once connected it signs up and opens a lobby of
     * that name and password ("" for none). The caller adds its own listeners and connects it.
     */
    static SmartFox lobbyDevice(String lobbyName, String password) {
        SmartFox device = new SmartFox(false);
        device.addEventListener("connection", event -> {
            ISFSObject params = new SFSObject();
            params.putInt("protocolVersion", 3);
            device.send(new LoginRequest("", PasswordUtil.MD5Password("secret"), "Othello", params));
        });
        device.addEventListener("login", event -> {
            RoomSettings lobby = new RoomSettings(lobbyName);
            lobby.setPassword(password);
            lobby.setVariables(Collections.<RoomVariable>singletonList(new SFSRoomVariable("lobby", true)));
            device.send(new CreateRoomRequest(lobby, true));
        });
        return device;
    }

    /** A room variable set true that only the room's users see, as a player's ready and loaded flags. */
    static RoomVariable privateTrue(String name) {
        SFSRoomVariable variable = new SFSRoomVariable(name, true);
        variable.setPrivate(true);
        return variable;
    }
}
