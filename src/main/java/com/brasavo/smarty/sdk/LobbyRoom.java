/*
 * A room where an owner gathers the players of a game before it starts. The server tells it apart
 * from other rooms by its bool room variable "lobby"; the settings made here also carry the
 * owner's id and the game settings.
 */
package com.brasavo.smarty.sdk;

import java.util.ArrayList;
import java.util.List;

import sfs2x.client.entities.variables.RoomVariable;
import sfs2x.client.entities.variables.SFSRoomVariable;
import sfs2x.client.requests.RoomSettings;

public class LobbyRoom extends Room {
    static final String ROOM_VARIABLE_LOBBY = "lobby";
    static final String ROOM_VARIABLE_OWNER = "owner";
    static final String ROOM_VARIABLE_GAME_SETTINGS = "gameSettings";

    LobbyRoom(Smarty smarty, sfs2x.client.entities.Room room) {
        super(smarty, room);
    }

    static RoomSettings createRoomSettings(String roomName, String roomPassword, GameSettings gameSettings, int ownerId) {
        List<RoomVariable> variables = new ArrayList<>();
        variables.add(new SFSRoomVariable(ROOM_VARIABLE_LOBBY, true));
        variables.add(new SFSRoomVariable(ROOM_VARIABLE_OWNER, ownerId));
        variables.add(new SFSRoomVariable(ROOM_VARIABLE_GAME_SETTINGS, gameSettings.getData().getSfsObject()));
        RoomSettings roomSettings = new RoomSettings(roomName);
        roomSettings.setPassword(roomPassword);
        roomSettings.setVariables(variables);
        return roomSettings;
    }
}
