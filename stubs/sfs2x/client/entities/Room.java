/*
 * Part of the stand-in for SmartFox's client API (sfs2x.client): a room this client joined, kept
 * from what the server sent: {id, name, isGame, vars, users}, then the users entering and leaving
 * and the variables changing.
 */
package sfs2x.client.entities;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import sfs2x.client.entities.variables.BaseVariable;
import sfs2x.client.entities.variables.RoomVariable;
import sfs2x.client.entities.variables.SFSRoomVariable;

/**
 * Room is a concrete class in this stub, built from the server's object, whereas in the real
 * client API it is an interface implemented by SFSRoom.
 */
public class Room {
    private final int id;
    private final String name;
    private final boolean game;
    private final Map<String, SFSRoomVariable> variables = new ConcurrentHashMap<>();
    private final List<User> users = new CopyOnWriteArrayList<>();

    public Room(ISFSObject room, int myId) {
        id = room.getInt("id");
        name = room.getUtfString("name");
        game = room.getBool("isGame");
        setVariables(room.getSFSArray("vars"));
        ISFSArray userList = room.getSFSArray("users");
        for (int i = 0; i < userList.size(); i++) {
            users.add(SFSUser.fromSFSObject(userList.getSFSObject(i), myId));
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isGame() {
        return game;
    }

    public boolean containsVariable(String name) {
        return variables.containsKey(name);
    }

    public RoomVariable getVariable(String name) {
        return variables.get(name);
    }

    public List<User> getUserList() {
        return users;
    }

    public User getUserById(int id) {
        for (User user : users) {
            if (user.getId() == id) {
                return user;
            }
        }
        return null;
    }

    /** Returns the names of the variables that changed. */
    public List<String> setVariables(ISFSArray data) {
        return BaseVariable.update(variables, data, SFSRoomVariable::new);
    }

    public void addUser(User user) {
        users.add(user);
    }

    public void removeUser(User user) {
        users.remove(user);
    }

    @Override
    public String toString() {
        return "{Room id: " + id + ", name: " + name + ", vars: " + variables.values() + "}";
    }
}
