/*
 * Tracks the rooms this client has joined and tells RoomListeners when a join completes, fails or
 * ends. Room requests go out to the SmartFox client, and the results come back as dispatcher
 * events that a single listener routes by event type. A joined room is stored under both its id
 * and its name, and is picked as a GameRoom, LobbyRoom or plain Room. If any joined user has an
 * empty profile, onRoomJoin is held back until all of those profiles arrive. Logout or connection
 * loss clears both room indexes.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Listeners;
import com.brasavo.smarty.sdk.internal.utils.SparseArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.CreateRoomRequest;
import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.LeaveRoomRequest;
import sfs2x.client.requests.RoomSettings;

@SuppressWarnings("WeakerAccess")
class RoomManager
{
    private static final Logger logger = LoggerFactory.getLogger(RoomManager.class);

    private Smarty smarty;

    /**
     * Holds the same Room objects as roomsByName. Variable updates and extension responses look
     * rooms up by id; join, enter, exit and leave look them up by name.
     */
    private SparseArray<Room> roomsById;
    private Map<String, Room> roomsByName;
    /**
     * Rooms already joined whose onRoomJoin has not been sent yet, because some users' profiles
     * are still empty.
     */
    private Set<Room> pendingJoinRooms;

    /**
     * A single shared instance, so containsUpdateListener and removeUpdateListener can tell which
     * profiles this manager is still waiting on.
     */
    private UserProfile.UpdateListener userProfileUpdateListener;
    private Listeners<RoomListener> roomListeners;

    RoomManager(Smarty smarty)
    {
        this.smarty = smarty;
        this.roomsById = new SparseArray<>();
        this.roomsByName = new HashMap<>();
        this.pendingJoinRooms = new HashSet<>();
        // The profile listener is created before init() registers for events, so it already exists
        // when the first roomJoin arrives.
        this.userProfileUpdateListener = createUserProfileUpdateListener();
        this.roomListeners = new Listeners<>(this);

        init();
    }

    private void init()
    {
        smarty.getSmartFoxEventDispatcher().addListener(createSmartFoxEventListener());
    }

    private void cleanup()
    {
        roomsById.clear();
        roomsByName.clear();
        pendingJoinRooms.clear();
    }

    /**
     * The owner id comes from the current user, so getMySelf() must be set before this is called.
     * The true flag asks the server to join the creator as well, so success comes back as a
     * roomJoin event, not as a direct result.
     */
    void createAndJoinLobbyRoom(String roomName, String roomPassword, GameSettings gameSettings)
    {
        logger.debug("Create and join lobby room. roomName: {}, gameSettings: {}, smarty: {}",
            roomName, gameSettings, smarty);

        int ownerId = smarty.getMySelf().getId();
        RoomSettings roomSettings = LobbyRoom.createRoomSettings(
            roomName, roomPassword, gameSettings, ownerId);

        smarty.getSmartFox().send(new CreateRoomRequest(roomSettings, true));
    }

    /**
     * Nothing changes locally here; the outcome arrives later as a roomJoin or roomJoinError
     * event.
     */
    void joinLobbyRoom(int id, String password)
    {
        logger.debug("Join lobby room. lobbyRoomId: {}, smarty: {}", id, smarty);
        smarty.getSmartFox().send(new JoinRoomRequest(id, password));
    }

    /**
     * The local maps are not touched here. The room is dropped only when the server reports
     * userExitRoom for this user.
     */
    void leaveRoom(Room room)
    {
        logger.debug("Leave room. roomName: {}, smarty: {}", room.getName(), smarty);
        smarty.getSmartFox().send(new LeaveRoomRequest(room.getSfsRoom()));
    }

    Room getRoomById(int id)
    {
        return roomsById.get(id);
    }

    boolean containsRoomListener(RoomListener listener)
    {
        return roomListeners.containsListener(listener);
    }

    void addRoomListener(RoomListener listener)
    {
        roomListeners.addListener(listener);
    }

    void removeRoomListener(RoomListener listener)
    {
        roomListeners.removeListener(listener);
    }

    private IEventListener createSmartFoxEventListener()
    {
        return new IEventListener()
        {
            @Override
            public void dispatch(BaseEvent baseEvent) throws SFSException
            {
                // Event types are matched as plain strings, and any type not listed below is
                // ignored.
                String type = baseEvent.getType();

                if (type.equals("roomCreationError")) {
                    onSmartFoxRoomCreationError(baseEvent);
                } else if (type.equals("roomJoin")) {
                    onSmartFoxRoomJoin(baseEvent);
                } else if (type.equals("roomJoinError")) {
                    onSmartFoxRoomJoinError(baseEvent);
                } else if (type.equals("userEnterRoom")) {
                    onSmartFoxUserEnterRoom(baseEvent);
                } else if (type.equals("userExitRoom")) {
                    onSmartFoxUserExitRoom(baseEvent);
                } else if (type.equals("roomVariablesUpdate")) {
                    onSmartFoxRoomVariablesUpdate(baseEvent);
                } else if (type.equals("extensionResponse")) {
                    onSmartFoxExtensionResponse(baseEvent);
                } else if (type.equals("logout")) {
                    onSmartFoxLogout();
                } else if (type.equals("connectionLost")) {
                    onSmartFoxConnectionLost();
                }
            }
        };
    }

    private void onSmartFoxRoomCreationError(BaseEvent baseEvent)
    {

    }

    private void onSmartFoxRoomJoin(BaseEvent baseEvent)
    {
        final sfs2x.client.entities.Room sfsRoom = (sfs2x.client.entities.Room) baseEvent.getArguments()
            .get("room");

        // Rooms are keyed by name, so a second join for a name already held is logged and dropped
        // without notifying anyone.
        if (roomsByName.get(sfsRoom.getName()) != null) {
            logger.error("Room join error. Room already joined. roomId: {}, roomName: {}, smarty: {}",
                sfsRoom.getId(), sfsRoom.getName(), smarty);
            return;
        }

        final Room room;

        // isGame() is checked first, so a game room that also has a true "lobby" variable still
        // becomes a GameRoom.
        if (sfsRoom.isGame()) {
            room = new GameRoom(smarty, sfsRoom);
        } else if (sfsRoom.containsVariable("lobby")
            && sfsRoom.getVariable("lobby").getBoolValue()) {
            room = new LobbyRoom(smarty, sfsRoom);
        } else {
            room = new Room(smarty, sfsRoom);
        }

        // Both indexes are filled before profiles are checked. Enter, exit and leave events for a
        // room still waiting on profiles therefore already find it.
        roomsById.put(sfsRoom.getId(), room);
        roomsByName.put(sfsRoom.getName(), room);

        logger.debug("Room join. room: {}, users: {}, smarty: {}",
            room, room.getJoinedUsers(), smarty);

        List<User> usersWithoutProfiles = new ArrayList<>();

        for (User user : room.getJoinedUsers()) {
            // A profile of size 0 counts as not loaded yet. For example, with three users of whom
            // two have empty profiles, both get the listener and the room waits until both have
            // updated.
            if (user.getProfile().getSize() == 0) {
                user.getProfile().addUpdateListener(userProfileUpdateListener);
                usersWithoutProfiles.add(user);
            }
        }

        if (usersWithoutProfiles.isEmpty()) {
            notifyRoomJoin(room);
        } else {
            logger.trace("Waiting for user profiles. room: {}, usersWithoutProfile: {}, smarty: {}",
                room, usersWithoutProfiles, smarty);
            pendingJoinRooms.add(room);
        }
    }

    private void onSmartFoxRoomJoinError(BaseEvent baseEvent)
    {
        // errorCode is unboxed to short when it is passed to notifyRoomJoinError.
        Short errorCode = (Short) baseEvent.getArguments().get("errorCode");
        String errorMsg = (String) baseEvent.getArguments().get("errorMessage");
        logger.error("Room join error. errorCode: {}, errorMessage: {}, smarty: {}",
            errorCode, errorMsg, smarty);
        notifyRoomJoinError(errorCode, errorMsg);
    }

    private void onSmartFoxRoomLeave(sfs2x.client.entities.Room sfsRoom)
    {
        Room room = roomsByName.get(sfsRoom.getName());

        if (room != null) {
            logger.debug("Room leave. room: {}, smarty: {}", room, smarty);

            // If the room is still waiting on profiles, the shared listener is removed from its
            // users and the room leaves the pending set. A late profile update then cannot find
            // the room and cannot send onRoomJoin for a room already left.
            if (pendingJoinRooms.contains(room)) {
                for (final User user : room.getJoinedUsers()) {
                    if (user.getProfile().containsUpdateListener(userProfileUpdateListener)) {
                        user.getProfile().removeUpdateListener(userProfileUpdateListener);
                    }
                }

                pendingJoinRooms.remove(room);
            }

            roomsById.remove(room.getId());
            roomsByName.remove(room.getName());

            // This is called after the room is removed from both maps, so listeners no longer see
            // it through getRoomById.
            notifyRoomLeave(room);
        } else {
            logger.error("Room leave error. Room is not joined. roomId: {}, roomName: {}, smarty: {}",
                sfsRoom.getId(), sfsRoom.getName(), smarty);
        }
    }

    private void onSmartFoxUserEnterRoom(BaseEvent baseEvent)
    {
        sfs2x.client.entities.Room sfsRoom = (sfs2x.client.entities.Room) baseEvent.getArguments()
            .get("room");
        sfs2x.client.entities.User sfsUser = (sfs2x.client.entities.User) baseEvent.getArguments()
            .get("user");

        Room room = roomsByName.get(sfsRoom.getName());

        if (room != null) {
            room.onSmartFoxUserEnterRoom(sfsUser);
        } else {
            logger.error(
                "User enter room error. Unknown room. userId: {}, userName: {}, roomId: {}, " +
                    "roomName: {}, smarty: {}",
                sfsUser.getId(), sfsUser.getName(), sfsRoom.getId(), sfsRoom.getName(), smarty
            );
        }
    }

    private void onSmartFoxUserExitRoom(BaseEvent baseEvent)
    {
        final sfs2x.client.entities.Room sfsRoom = (sfs2x.client.entities.Room) baseEvent.getArguments()
            .get("room");
        final sfs2x.client.entities.User sfsUser = (sfs2x.client.entities.User) baseEvent.getArguments()
            .get("user");

        // An exit by this user's own id means this client left the room. Any other user's exit is
        // forwarded to the Room itself.
        if (sfsUser.getId() == smarty.getMySelf().getId()) {
            onSmartFoxRoomLeave(sfsRoom);
        } else {
            Room room = roomsByName.get(sfsRoom.getName());
            if (room != null) {
                // A room waiting on the profile of the user who leaves waits for it no more: the
                // shared listener takes the leave as that profile's update.
                User user = room.getUserById(sfsUser.getId());
                if (user != null && user.getProfile().containsUpdateListener(userProfileUpdateListener)) {
                    userProfileUpdateListener.onUpdate(user.getProfile());
                }
                room.onSmartFoxUserExitRoom(sfsUser);
            } else {
                logger.error("User exit room error. Unknown room. roomId: {}, roomName: {}, smarty: {}",
                    sfsRoom.getId(), sfsRoom.getName(), smarty);
            }
        }
    }

    private void onSmartFoxRoomVariablesUpdate(BaseEvent baseEvent)
    {
        sfs2x.client.entities.Room sfsRoom = (sfs2x.client.entities.Room) baseEvent.getArguments()
            .get("room");
        Room room = roomsById.get(sfsRoom.getId());

        if (room != null) {
            room.onSmartFoxRoomVariablesUpdate(baseEvent);
        } else {
            logger.error("Room variables update error. Unknown room. roomId: {}, roomName: {}, smarty: {}",
                sfsRoom.getId(), sfsRoom.getName(), smarty);
        }
    }

    private void onSmartFoxExtensionResponse(BaseEvent baseEvent)
    {
        String cmd = (String) baseEvent.getArguments().get("cmd");
        ISFSObject params = (ISFSObject) baseEvent.getArguments().get("params");

        // Only responses whose params carry a non-null int "room" are routed. Any other extension
        // response is ignored here.
        if (params.containsKey("room") && !params.isNull("room")) {
            Integer roomId = params.getInt("room");
            Room room = roomsById.get(roomId);
            if (room != null) {
                // The extension response is forwarded to the room through its
                // onSmartFoxExtensionRequest method.
                room.onSmartFoxExtensionRequest(cmd, params);
            } else {
                logger.error("Extension response from unknown room. roomId: {}, smarty: {}",
                    roomId, smarty);
            }
        }
    }

    private void onSmartFoxLogout()
    {
        // The two room indexes and the rooms waiting on profiles are cleared here.
        cleanup();
    }

    private void onSmartFoxConnectionLost()
    {
        cleanup();
    }

    private UserProfile.UpdateListener createUserProfileUpdateListener()
    {
        return new UserProfile.UpdateListener()
        {
            @Override
            public void onUpdate(final UserProfile userProfile)
            {
                // The listener removes itself from this profile first, so the count below no
                // longer includes this user.
                userProfile.removeUpdateListener(userProfileUpdateListener);

                Room room = findRoomByProfile(userProfile);

                if (room != null) {
                    logger.debug("User profile received. room: {}, user: {}, smarty: {}",
                        room, userProfile.getOwner(), smarty);

                    int waitForProfiles = 0;

                    // The count covers only users who still carry the listener and still have an
                    // empty profile. For example, if two users were waiting and one has now
                    // updated, the count is 1 and the room keeps waiting.
                    for (final User user : room.getJoinedUsers()) {
                        if (user.getProfile().containsUpdateListener(userProfileUpdateListener)) {
                            if (user.getProfile().getSize() == 0) {
                                waitForProfiles++;
                            }
                        }
                    }

                    if (waitForProfiles == 0) {
                        logger.trace("All user profiles received. room: {}, smarty: {}", room, smarty);
                        // The room leaves the pending set before listeners are notified, so it is
                        // announced only once.
                        pendingJoinRooms.remove(room);
                        notifyRoomJoin(room);
                    }
                } else {
                    logger.error("Profile update from unknown room. room: {}, user: {}",
                        room, userProfile.getOwner());
                }
            }

            private Room findRoomByProfile(UserProfile profile)
            {
                // This is a linear scan of the pending rooms, and the first room containing a user
                // with an equal profile wins.
                for (Room room : pendingJoinRooms) {
                    for (User user : room.getJoinedUsers()) {
                        if (user.getProfile().equals(profile)) {
                            return room;
                        }
                    }
                }

                return null;
            }
        };
    }

    private void notifyRoomJoin(final Room room)
    {
        logger.debug("Notify room join. room: {}, smarty: {}", room, smarty);
        roomListeners.notifyListeners(new Listeners.Notifier<RoomListener>()
        {
            @Override
            public void notify(RoomListener listener)
            {
                listener.onRoomJoin(RoomManager.this, room);
            }
        });
    }

    private void notifyRoomJoinError(final short errorCode, final String errorMsg)
    {
        logger.debug("Notify room join error. errorMsg: {}, smarty: {}", errorMsg, smarty);
        roomListeners.notifyListeners(new Listeners.Notifier<RoomListener>()
        {
            @Override
            public void notify(RoomListener listener)
            {
                listener.onRoomJoinError(RoomManager.this, Error.createSmartFoxError(errorCode, errorMsg));
            }
        });
    }

    private void notifyRoomLeave(final Room room)
    {
        logger.debug("Notify room leave. room: {}, smarty: {}", room, smarty);
        // Leave is sent in reverse order, while join and join error are sent in the order
        // listeners were added.
        roomListeners.notifyListenersInReverse(new Listeners.Notifier<RoomListener>()
        {
            @Override
            public void notify(RoomListener listener)
            {
                listener.onRoomLeave(RoomManager.this, room);
            }
        });
    }

    interface RoomListener
    {
        void onRoomJoin(RoomManager manager, Room room);
        void onRoomJoinError(RoomManager manager, Error error);
        void onRoomLeave(RoomManager manager, Room room);
    }
}
