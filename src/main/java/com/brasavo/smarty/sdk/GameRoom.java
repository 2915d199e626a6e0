/*
 * Mirrors a server-side game room through its room variables and carries in-game messages through
 * extension requests. The constructor reads the state and starting player once, and
 * onSmartFoxRoomVariablesUpdate refreshes them when the server reports changed variables. That
 * same handler then notifies the state, countdown and resources-loaded listeners. Outgoing steps
 * like sendReady and setMyResourcesLoaded write private per-user boolean room variables, while
 * sendMessage and sendPong send extension commands gated on the current state. Incoming
 * "game.room.msg" commands are unpacked in onSmartFoxExtensionRequest and handed to message
 * listeners along with the resolved sender.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Listeners;
import com.brasavo.smarty.sdk.internal.utils.Objects;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.entities.variables.RoomVariable;
import sfs2x.client.entities.variables.SFSRoomVariable;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.SetRoomVariablesRequest;

/**
 * <p>
 * <p>The {@link GameRoom} class represents a room that is designed for playing the game.
 * <p>
 * <p>Use {@link #sendMessage(com.brasavo.smarty.sdk.Data)} to communicate with other players during the match and
 * use {@link com.brasavo.smarty.sdk.GameRoom.MessageListener} to receive those messages.
 */
public class GameRoom extends Room {
    private static final Logger logger = LoggerFactory.getLogger(GameRoom.class);

    static final String ROOM_VARIABLE_STATE = "state";
    /**
     * Formatted with a user id, so user 7 gets "ready_7"; Locale.US keeps the digits ASCII
     * whatever the device locale is.
     */
    static final String ROOM_VARIABLE_READY = "ready_%d";
    static final String ROOM_VARIABLE_READY_COUNTER = "readyCounter";
    static final String ROOM_VARIABLE_RESOURCES_LOADED = "resLoaded_%d";
    /**
     * Must stay equal to the text of ROOM_VARIABLE_RESOURCES_LOADED before "%d", because the
     * update handler strips this prefix and parses the rest as a user id.
     */
    static final String ROOM_VARIABLE_RESOURCES_LOADED_PREFIX = "resLoaded_";
    static final String ROOM_VARIABLE_STARTING_PLAYER = "startingPlayer";
    /**
     * Never null once constructed, because getSafelyFromId maps a missing or unknown id to
     * FINISHED; sendMessage and notifyStateChange rely on that.
     */
    private State state;
    private Listeners<StateListener> stateListeners;
    private Listeners<CountdownListener> countdownListeners;
    /**
     * Null until the server has set the startingPlayer variable.
     */
    private Integer startingPlayerId;
    private Listeners<UserResourcesLoadedListener> userResourcesLoadedListeners;
    private Listeners<MessageListener> messageListeners;

    GameRoom(Smarty smarty, sfs2x.client.entities.Room room) {
        super(smarty, room);
        // A room that has no state variable yet starts out as FINISHED, not null.
        state = State.getSafelyFromId(Utils.getRoomVariableInteger(room, ROOM_VARIABLE_STATE, null));
        startingPlayerId = Utils.getRoomVariableInteger(room, ROOM_VARIABLE_STARTING_PLAYER, null);
        stateListeners = new Listeners<>(this);
        countdownListeners = new Listeners<>(this);
        userResourcesLoadedListeners = new Listeners<>(this);
        messageListeners = new Listeners<>(this);
    }

    /**
     * Returns the current {@link State}.
     * <p>
     * <p>Use
     * {@link #addStateListener(com.brasavo.smarty.sdk.GameRoom.StateListener)} to call listeners
     * upon {@link State} changes.
     */
    public State getState() {
        return state;
    }

    /**
     * Returns true if you are the starting player.
     *
     * @see #getStartingPlayer()
     */
    public boolean isMeStarts() {
        User startingPlayer = getStartingPlayer();
        // False both when no starting player is set and when the id does not resolve to a user
        // through getUserById.
        return startingPlayer != null && startingPlayer.equals(smarty.getMySelf());
    }

    /**
     * <p>Use {@link #addStateListener(com.brasavo.smarty.sdk.GameRoom.StateListener)} to learn about state
     * changes and then check who is the starting player.
     *
     * @return Returns the starting player or null if the starting player isn't set.
     */
    public User getStartingPlayer() {
        // The id is resolved on each call, so the result follows the room's current user list
        // rather than a cached User.
        return null != startingPlayerId ? getUserById(startingPlayerId) : null;
    }

    void sendReady() {
        logger.debug("Send ready. gameRoom: {}, smarty: {}", this, smarty);
        // The name carries the local user's id, so each player writes its own flag and never
        // overwrites another player's flag.
        SFSRoomVariable readyVar = new SFSRoomVariable(
                String.format(Locale.US, ROOM_VARIABLE_READY, smarty.getMySelf().getId()), true);
        // Marked private, so under SmartFoxServer rules only the user who created the variable may
        // change it.
        readyVar.setPrivate(true);
        smarty.getSmartFox().send(new SetRoomVariablesRequest(Collections.singletonList(readyVar), getSfsRoom()));
    }

    Integer getCountdownValue() {
        // Returns null when the server has not published the counter, so callers must handle a
        // missing countdown.
        RoomVariable countdownVar = getSfsRoom().getVariable(ROOM_VARIABLE_READY_COUNTER);
        if (null != countdownVar) {
            return countdownVar.getIntValue();
        } else {
            return null;
        }
    }

    boolean containsCountdownListener(CountdownListener listener) {
        return countdownListeners.containsListener(listener);
    }

    void addCountdownListener(CountdownListener listener) {
        countdownListeners.addListener(listener);
    }

    void removeCountdownListener(CountdownListener listener) {
        countdownListeners.removeListener(listener);
    }

    private void notifyCountdownTick() {
        // Reached when the counter name appears among the changed variables, also when the
        // counter was removed; getCountdownValue then logs null.
        logger.debug("Notify countdown tick. counter: {}, this: {}, smarty: {}",
                new Object[]{getCountdownValue(), this, smarty});
        countdownListeners.notifyListeners(new Listeners.Notifier<CountdownListener>() {
            @Override
            public void notify(CountdownListener listener) {
                listener.onTick(GameRoom.this);
            }
        });
    }

    /**
     * Before starting the {@link State#PLAYING}
     * You should notify the other players that you have loaded your resources.
     *
     * @return Returns true if specified user has loaded his resources.
     */
    public boolean isUserResourcesLoaded(User user) {
        // For user 12 this looks up "resLoaded_12"; a variable that is absent counts as not
        // loaded.
        String var = String.format(Locale.US, ROOM_VARIABLE_RESOURCES_LOADED, user.getId());
        RoomVariable rv = getSfsRoom().getVariable(var);
        if (null != rv) {
            return rv.getBoolValue();
        } else {
            return false;
        }
    }

    /**
     * Be sure to call this method after you have loaded your resources.
     *
     * @see #addUserResourcesLoadedListener(com.brasavo.smarty.sdk.GameRoom.UserResourcesLoadedListener)
     */
    public void setMyResourcesLoaded() {
        logger.debug("Set resources loaded. gameRoom: {}, smarty: {}", this, smarty);
        // Uses the same key shape that isUserResourcesLoaded and the update handler read, keyed by
        // the local user's id.
        String var = String.format(Locale.US, ROOM_VARIABLE_RESOURCES_LOADED, smarty.getMySelf().getId());
        SFSRoomVariable readyVar = new SFSRoomVariable(var, true);
        readyVar.setPrivate(true);
        smarty.getSmartFox().send(new SetRoomVariablesRequest(Collections.singletonList(readyVar), getSfsRoom()));
    }

    public boolean containsUserResourcesLoadedListener(UserResourcesLoadedListener listener) {
        return userResourcesLoadedListeners.containsListener(listener);
    }

    /**
     * When the listener is delivered, that means the user has loaded it's resources
     */
    public void addUserResourcesLoadedListener(UserResourcesLoadedListener listener) {
        userResourcesLoadedListeners.addListener(listener);
    }

    public void removeUserResourcesLoadedListener(UserResourcesLoadedListener listener) {
        userResourcesLoadedListeners.removeListener(listener);
    }

    private void notifyUserResourcesLoaded(final User user) {
        logger.debug("Notify user resources loaded. user: {}, this: {}, smarty: {}", user, this, smarty);
        userResourcesLoadedListeners.notifyListeners(new Listeners.Notifier<UserResourcesLoadedListener>() {
            @Override
            public void notify(UserResourcesLoadedListener listener) {
                listener.onUserResourcesLoaded(GameRoom.this, user);
            }
        });
    }

    /**
     * <p>Send custom data to the other players in the room.
     * <p>
     *
     * @see #sendMessage(com.brasavo.smarty.sdk.Data, Collection)
     */
    public void sendMessage(Data data) {
        // A null receiver collection means the request is sent without a "recs" field.
        sendMessage(data, (Collection<User>) null);
    }

    /**
     * <p>Send custom data from one player to another.
     * <p>
     *
     * @see #sendMessage(com.brasavo.smarty.sdk.Data, Collection)
     */
    public void sendMessage(final Data data, final User receiver) {
        // A null receiver stays null, so this behaves exactly like the overload without receivers;
        // a non-null one is wrapped in a one-element list.
        Collection<User> receivers = null;
        if (receiver != null) {
            receivers = new ArrayList<>();
            receivers.add(receiver);
        }
        sendMessage(data, receivers);
    }

    /**
     * Send custom data while the game is being played. If receivers are specified,
     * they are passed along with the message as its recipients.
     */
    public void sendMessage(final Data data, final Collection<User> receivers) {
        // Only the PLAYING state sends anything; in other states the message is dropped with a
        // warning and no exception reaches the caller.
        if (state.equals(State.PLAYING)) {
            ISFSObject sfsObject = new SFSObject();
            // Payload layout: "room" holds this room's id, "msg" holds the caller's data, and the
            // optional "recs" holds the receivers' ids.
            sfsObject.putInt("room", getId());
            sfsObject.putSFSObject("msg", data.getSfsObject());
            if (receivers != null) {
                sfsObject.putIntArray("recs", toSFSUsersIds(receivers));
            }
            // No target room and no UDP, so the room id travels inside the payload instead.
            smarty.getSmartFox().send(new ExtensionRequest("game.room.msg", sfsObject, null, false));
        } else {
            logger.warn("Failed to send message. Game isn't started.");
        }
    }

    void sendPong() {
        // A pong is allowed only while waiting for players to get ready or while playing;
        // Objects.equal is used for these comparisons.
        if (!Objects.equal(state, State.WAITING_FOR_PLAYERS_READY) && !Objects.equal(state, State.PLAYING)) {
            logger.warn("Can't send game pong in current state. state: {}", state);
            return;
        }
        logger.debug("Send pong");
        // The pong carries an empty object; the command name alone is the signal.
        smarty.getSmartFox().send(new ExtensionRequest("game.room.pong", new SFSObject(), null, false));
    }

    @Override
    @SuppressWarnings("unchecked")
    void onSmartFoxRoomVariablesUpdate(BaseEvent event) {
        List<String> changedVars = (List<String>) event.getArguments().get("changedVars");

        // The starting player is reread before the state, so state listeners that call
        // getStartingPlayer already see the new value.
        if (changedVars.indexOf(ROOM_VARIABLE_STARTING_PLAYER) != -1) {
            startingPlayerId = Utils.getRoomVariableInteger(getSfsRoom(), ROOM_VARIABLE_STARTING_PLAYER, null);
        }

        if (changedVars.indexOf(ROOM_VARIABLE_STATE) != -1) {
            // The state is replaced before listeners run, so getState inside a listener returns
            // the new value.
            state = State.getSafelyFromId(Utils.getRoomVariableInteger(getSfsRoom(), ROOM_VARIABLE_STATE, null));
            notifyStateChange();
        }

        // The countdown listeners are notified whenever the counter changes; they read the value
        // themselves through getCountdownValue.
        if (changedVars.indexOf(ROOM_VARIABLE_READY_COUNTER) != -1) {
            notifyCountdownTick();
        }

        // Each changed name is checked, so one update can notify for several users; a variable
        // that has just been removed returns null and is skipped.
        for (String var : changedVars) {
            if (var.startsWith(ROOM_VARIABLE_RESOURCES_LOADED_PREFIX) &&
                    getSfsRoom().getVariable(var) != null) {
                // For "resLoaded_12" the substring is "12", which resolves to user 12; this fires
                // on any change to the variable, whatever its boolean value.
                String sfsUserIdStr = var.substring(ROOM_VARIABLE_RESOURCES_LOADED_PREFIX.length(), var.length());
                final User user = getUserById(Integer.valueOf(sfsUserIdStr));
                if (null != user) {
                    notifyUserResourcesLoaded(user);
                } else {
                    logger.error("Invalid userId. varName: {}", var);
                }
            }
        }
    }

    @Override
    void onSmartFoxExtensionRequest(String command, ISFSObject sfsObject) {
        // Only "game.room.msg" is handled; any other command is logged along with the room id and
        // name.
        if (command.equals("game.room.msg")) {
            ISFSObject message = sfsObject.getSFSObject("msg");
            Integer senderId = sfsObject.getInt("sender");
            // A missing "msg" or "sender" field, or a sender id that getUserById cannot resolve,
            // drops the message after logging, so listeners never see a null sender.
            if (message == null) {
                // The guard avoids building the full object dump when error logging is off.
                if (logger.isErrorEnabled()) {
                    logger.error("Invalid message. Message param is missing. obj: {}", sfsObject.getDump(true));
                }
            } else {
                final Data data = new Data(message);
                if (null != senderId) {
                    final User sender = getUserById(senderId);
                    if (null != sender) {
                        notifyMessage(data, sender);
                    } else {
                        logger.error("Unknown sender. id: {}", senderId);
                    }
                } else {
                    if (logger.isErrorEnabled()) {
                        logger.error("Invalid message. Sender param is missing. obj: {}", sfsObject.getDump(true));
                    }
                }
            }
        } else {
            logger.error("Unknown command. cmd: {}, roomId: {}, roomName: {}",
                    command, getSfsRoom().getId(), getSfsRoom().getName());
        }
    }

    /**
     * Use this listener to observe state changes.
     *
     * @see #getState()
     */
    public boolean containsStateListener(StateListener listener) {
        return stateListeners.containsListener(listener);
    }

    public void addStateListener(StateListener listener) {
        stateListeners.addListener(listener);
    }

    public void removeStateListener(StateListener listener) {
        stateListeners.removeListener(listener);
    }

    private void notifyStateChange() {
        logger.debug("Notify state change. gameRoomName: {}, state: {}", getName(), state.toString());
        stateListeners.notifyListeners(new Listeners.Notifier<StateListener>() {
            @Override
            public void notify(StateListener listener) {
                listener.onStateChange(GameRoom.this);
            }
        });
    }

    /**
     * <p>Использется для получения сообщений.
     * Смотри {@link #sendMessage(com.brasavo.smarty.sdk.Data, Collection)}
     * <p>
     *
     * @see #sendMessage(com.brasavo.smarty.sdk.Data, Collection)
     */

    public boolean containsMessageListener(MessageListener listener) {
        return messageListeners.containsListener(listener);
    }

    public void addMessageListener(MessageListener listener) {
        messageListeners.addListener(listener);
    }

    public void removeMessageListener(MessageListener listener) {
        messageListeners.removeListener(listener);
    }

    private void notifyMessage(final Data message, final User sender) {
        messageListeners.notifyListeners(new Listeners.Notifier<MessageListener>() {
            @Override
            public void notify(MessageListener listener) {
                listener.onMessage(GameRoom.this, message, sender);
            }
        });
    }

    /**
     * The ordinal order of the constants is what the server's integer state maps onto, so
     * reordering them changes how incoming values are read.
     */
    public enum State {
        WAITING_FOR_PLAYERS_READY,
        PLAYING,
        FINISHED;

        static State getSafelyFromId(Integer integer) {
            // Ids 0, 1 and 2 give WAITING_FOR_PLAYERS_READY, PLAYING and FINISHED in order; null,
            // -1 or 3 all fall back to FINISHED.
            if (integer == null || integer < 0 || integer >= values().length) {
                return FINISHED;
            }
            return values()[integer];
        }
    }

    /**
     * @see {@link GameRoom#addStateListener(com.brasavo.smarty.sdk.GameRoom.StateListener)}
     */
    public interface StateListener {
        void onStateChange(GameRoom gameRoom);
    }

    /**
     * Package-private, unlike the other listeners, so only code in this package can receive
     * countdown ticks.
     */
    interface CountdownListener {
        void onTick(GameRoom gameRoom);
    }

    /**
     * @see com.brasavo.smarty.sdk.GameRoom#addUserResourcesLoadedListener(com.brasavo.smarty.sdk.GameRoom.UserResourcesLoadedListener)
     */
    public interface UserResourcesLoadedListener {
        void onUserResourcesLoaded(GameRoom gameRoom, User user);
    }

    /**
     * @see {@link GameRoom#addMessageListener(com.brasavo.smarty.sdk.GameRoom.MessageListener)}.
     */
    public interface MessageListener {
        void onMessage(GameRoom gameRoom, Data data, User user);
    }
}
