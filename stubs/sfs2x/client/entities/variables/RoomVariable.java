/*
 * Part of the stand-in for SmartFox's client API (sfs2x.client): a variable of a room.
 */
package sfs2x.client.entities.variables;

public interface RoomVariable {
    String getName();

    Object getValue();

    Integer getIntValue();

    Boolean getBoolValue();
}
