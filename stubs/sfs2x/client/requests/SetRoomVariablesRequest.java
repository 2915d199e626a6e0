/*
 * Part of the stand-in for SmartFox's client API (sfs2x.client): setRoomVariables {room (id),
 * vars}.
 */
package sfs2x.client.requests;

import java.util.List;

import sfs2x.client.entities.Room;
import sfs2x.client.entities.variables.BaseVariable;
import sfs2x.client.entities.variables.RoomVariable;

public class SetRoomVariablesRequest extends BaseRequest {
    public SetRoomVariablesRequest(List<RoomVariable> variables, Room room) {
        super("setRoomVariables");
        sfso.putInt("room", room.getId());
        sfso.putSFSArray("vars", BaseVariable.toSFSArray(variables));
    }
}
