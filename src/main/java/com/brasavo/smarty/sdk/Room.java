/*
 * A room this client has joined, with the users in it. The users are read from the SmartFox room
 * when it is joined (this client's own user is Smarty's), and RoomManager then passes on each
 * user who enters or leaves, which the UserListeners hear. Variable updates and extension
 * responses for the room reach it through RoomManager too; a plain room ignores them, while
 * GameRoom acts on them.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Listeners;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import sfs2x.client.core.BaseEvent;

public class Room {
    Smarty smarty;
    private sfs2x.client.entities.Room sfsRoom;
    private List<User> users;
    private Listeners<UserListener> userListeners;

    Room(Smarty smarty, sfs2x.client.entities.Room sfsRoom) {
        this.smarty = smarty;
        this.sfsRoom = sfsRoom;
        users = new ArrayList<>();
        userListeners = new Listeners<>(this);
        for (sfs2x.client.entities.User sfsUser : sfsRoom.getUserList()) {
            users.add(sfsUser.getId() == smarty.getMySelf().getId() ? smarty.getMySelf() : new User(smarty, sfsUser, null));
        }
    }

    public int getId() {
        return sfsRoom.getId();
    }

    public String getName() {
        return sfsRoom.getName();
    }

    sfs2x.client.entities.Room getSfsRoom() {
        return sfsRoom;
    }

    public List<User> getJoinedUsers() {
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

    public boolean containsUserListener(UserListener listener) {
        return userListeners.containsListener(listener);
    }

    public void addUserListener(UserListener listener) {
        userListeners.addListener(listener);
    }

    public void removeUserListener(UserListener listener) {
        userListeners.removeListener(listener);
    }

    void onSmartFoxUserEnterRoom(sfs2x.client.entities.User sfsUser) {
        final User user = new User(smarty, sfsUser, null);
        users.add(user);
        userListeners.notifyListeners(new Listeners.Notifier<UserListener>() {
            @Override
            public void notify(UserListener listener) {
                listener.onUserEnterRoom(Room.this, user);
            }
        });
    }

    void onSmartFoxUserExitRoom(sfs2x.client.entities.User sfsUser) {
        final User user = getUserById(sfsUser.getId());
        if (user != null) {
            users.remove(user);
            userListeners.notifyListenersInReverse(new Listeners.Notifier<UserListener>() {
                @Override
                public void notify(UserListener listener) {
                    listener.onUserExitRoom(Room.this, user);
                }
            });
        }
    }

    /**
     * The users' ids, as a request to the server names them.
     */
    static List<Integer> toSFSUsersIds(Collection<User> users) {
        List<Integer> ids = new ArrayList<>();
        for (User user : users) {
            ids.add(user.getId());
        }
        return ids;
    }

    void onSmartFoxRoomVariablesUpdate(BaseEvent event) {
    }

    void onSmartFoxExtensionRequest(String command, ISFSObject params) {
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "{%s id: %d, name: %s}", getClass().getSimpleName(), getId(), getName());
    }

    public interface UserListener {
        void onUserEnterRoom(Room room, User user);

        void onUserExitRoom(Room room, User user);
    }
}
