/*
 * Part of the stand-in for SmartFox's client API (sfs2x.client): leaveRoom {room (id)}.
 */
package sfs2x.client.requests;

import sfs2x.client.entities.Room;

public class LeaveRoomRequest extends BaseRequest {
    public LeaveRoomRequest(Room room) {
        super("leaveRoom");
        sfso.putInt("room", room.getId());
    }
}
