/*
 * Part of the stand-in for SmartFox's client API (sfs2x.client): a user, built by the client from
 * what the server sent ({id, name}) or by the SDK from an id alone (invitees).
 */
package sfs2x.client.entities;

import com.smartfoxserver.v2.entities.data.ISFSObject;

public class SFSUser implements User {
    private final int id;
    private final String name;
    private final boolean itMe;

    public SFSUser(int id, String name, boolean isItMe) {
        this.id = id;
        this.name = name;
        this.itMe = isItMe;
    }

    /** Reads a user the server sent; it is me when its id is myId. */
    public static SFSUser fromSFSObject(ISFSObject user, int myId) {
        int id = user.getInt("id");
        return new SFSUser(id, user.getUtfString("name"), id == myId);
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isItMe() {
        return itMe;
    }

    @Override
    public String toString() {
        return "{SFSUser id: " + id + ", name: " + name + "}";
    }
}
