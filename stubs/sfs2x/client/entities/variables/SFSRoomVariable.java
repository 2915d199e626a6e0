/*
 * Part of the stand-in for SmartFox's client API (sfs2x.client): a room variable; a private one
 * only its owner may change (the server keeps that rule). On the wire {name, value, private}.
 */
package sfs2x.client.entities.variables;

import com.smartfoxserver.v2.entities.data.ISFSObject;

public class SFSRoomVariable extends BaseVariable implements RoomVariable {
    private boolean isPrivate;

    public SFSRoomVariable(String name, Object value) {
        super(name, value);
    }

    public SFSRoomVariable(ISFSObject data) {
        super(data);
        isPrivate = Boolean.TRUE.equals(data.getBool("private"));
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    @Override
    public ISFSObject toSFSObject() {
        ISFSObject data = super.toSFSObject();
        data.putBool("private", isPrivate);
        return data;
    }
}
