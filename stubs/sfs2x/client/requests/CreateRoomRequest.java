/*
 * Part of the stand-in for SmartFox's client API (sfs2x.client): createRoom {name, password, vars,
 * autoJoin}; clients create only lobbies, game rooms are the server's.
 */
package sfs2x.client.requests;

import sfs2x.client.entities.variables.BaseVariable;

public class CreateRoomRequest extends BaseRequest {
    public CreateRoomRequest(RoomSettings settings, boolean autoJoin) {
        super("createRoom");
        sfso.putUtfString("name", settings.getName());
        sfso.putUtfString("password", settings.getPassword());
        sfso.putSFSArray("vars", BaseVariable.toSFSArray(settings.getVariables()));
        sfso.putBool("autoJoin", autoJoin);
    }
}
