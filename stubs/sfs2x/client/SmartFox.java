/*
 * Stands in for SmartFox's client (sfs2x.client.SmartFox), which no registry serves. connect(host,
 * port) reaches the stand-in game server at that address on this machine
 * (standin.server.GameServer); send passes each request's message there as bytes; what the server
 * sends back becomes events for the listeners added with addEventListener. Connecting, events and
 * disconnecting all run on the client's own thread, in order, never inside connect() or send().
 * The signed-in user, the joined rooms and the buddy list are kept from what the server sent.
 */
package sfs2x.client;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.bitswarm.IMessage;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Buddy;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.SFSUser;
import sfs2x.client.entities.User;
import sfs2x.client.entities.invitation.Invitation;
import sfs2x.client.entities.managers.SFSBuddyManager;
import sfs2x.client.requests.IRequest;
import standin.server.GameServer;
import standin.server.Session;

/**
 * Connecting, the server's events and disconnecting run in order on one daemon thread named
 * SmartFox. The volatile connection and self user, and the rooms and buddy list, are written there
 * and read by callers of send and the getters. Each Link belongs to one session, and it drops
 * events once connection no longer points at that session, so a closed or replaced connection
 * produces nothing further.
 */
public class SmartFox implements ISmartFox {
    private static final Logger logger = LoggerFactory.getLogger(SmartFox.class);

    private final boolean debug;
    private boolean useBlueBox = true;
    private final Map<String, List<IEventListener>> listeners = new ConcurrentHashMap<>();
    private final ExecutorService thread = Executors.newSingleThreadExecutor(runnable -> {
        Thread clientThread = new Thread(runnable, "SmartFox");
        clientThread.setDaemon(true);
        return clientThread;
    });
    private volatile boolean connecting;
    private volatile Session connection;
    private volatile SFSUser mySelf;
    private final Map<Integer, Room> rooms = new ConcurrentHashMap<>();
    private final SFSBuddyManager buddyManager = new SFSBuddyManager();

    public SmartFox(boolean debug) {
        this.debug = debug;
    }

    public String getVersion() {
        // This is a fixed string in this stub, where the real client returns its API version.
        return "stand-in";
    }

    public boolean useBlueBox() {
        return useBlueBox;
    }

    /**
     * The flag is only stored here. No connection ever falls back to BlueBox HTTP tunnelling, as
     * the real client can when its socket connection fails.
     */
    public void setUseBlueBox(boolean value) {
        useBlueBox = value;
    }

    public void addEventListener(String eventType, IEventListener listener) {
        listeners.computeIfAbsent(eventType, type -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public boolean isConnected() {
        return connection != null;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public User getMySelf() {
        return mySelf;
    }

    public SFSBuddyManager getBuddyManager() {
        return buddyManager;
    }

    /** Ends with a connection event {success}. */
    public void connect(String host, int port) {
        connecting = true;
        thread.execute(() -> {
            Link link = new Link();
            // This stub reaches the server in-process through GameServer.connect rather than over
            // a socket as the real client does. When it returns null, connection stays null and
            // the event reports success false.
            link.session = GameServer.connect(host, port, link);
            connection = link.session;
            connecting = false;
            dispatch("connection", arguments("success", connection != null));
        });
    }

    public void disconnect() {
        endConnection("manual");
    }

    public void killConnection() {
        endConnection("unknown");
    }

    private void endConnection(String reason) {
        thread.execute(() -> {
            if (connection != null) {
                connection.close();
                onConnectionLost(reason);
            }
        });
    }

    /** Validates and executes the request and sends its message to the server; logs it otherwise. */
    public void send(IRequest request) {
        Session session = connection;
        if (session == null) {
            logger.warn("Request not sent while disconnected. request: {}", request);
            return;
        }
        try {
            request.validate(this);
            request.execute(this);
        } catch (SFSException e) {
            logger.error("Request not sent. request: {}, error: {}", request, e.getMessage());
            return;
        }
        if (debug) {
            logger.debug("Send {}", request);
        }
        IMessage message = request.getMessage();
        session.request(message.getId(), message.getContent().toBinary());
    }

    private void onConnectionLost(String reason) {
        connection = null;
        forgetSession();
        dispatch("connectionLost", arguments("reason", reason));
    }

    private void forgetSession() {
        mySelf = null;
        rooms.clear();
        buddyManager.init(Collections.emptyList(), new SFSArray(), false, false);
    }

    private int myId() {
        SFSUser me = mySelf;
        return me != null ? me.getId() : -1;
    }

    /** Keeps what the event tells and hands it to the listeners with its arguments. */
    private void onEvent(String type, ISFSObject data) {
        Map<String, Object> arguments = new HashMap<>();
        // Room events name a joined room by id, buddy events the buddy by name and id (me or not).
        Room room;
        Buddy buddy = data.containsKey("name") ? buddyManager.getBuddyByName(data.getUtfString("name")) : null;
        boolean isItMe = data.containsKey("id") && data.getInt("id") == myId();
        switch (type) {
            case "login":
                ISFSObject user = data.getSFSObject("user");
                mySelf = SFSUser.fromSFSObject(user, user.getInt("id"));
                arguments.put("user", mySelf);
                arguments.put("zone", data.getUtfString("zone"));
                arguments.put("data", data.getSFSObject("data"));
                break;
            case "logout":
                forgetSession();
                break;
            case "loginError":
            case "roomCreationError":
            case "roomJoinError":
            case "buddyError":
                arguments.put("errorCode", data.getShort("errorCode"));
                arguments.put("errorMessage", data.getUtfString("errorMessage"));
                break;
            case "adminMessage":
                arguments.put("message", data.getUtfString("message"));
                break;
            case "extensionResponse":
                arguments.put("cmd", data.getUtfString("cmd"));
                arguments.put("params", data.getSFSObject("params"));
                break;
            case "roomJoin":
                room = new Room(data.getSFSObject("room"), myId());
                rooms.put(room.getId(), room);
                arguments.put("room", room);
                break;
            case "userEnterRoom":
                room = rooms.get(data.getInt("room"));
                User entering = SFSUser.fromSFSObject(data.getSFSObject("user"), myId());
                room.addUser(entering);
                arguments.put("room", room);
                arguments.put("user", entering);
                break;
            case "userExitRoom":
                room = rooms.get(data.getInt("room"));
                User leaving = room.getUserById(data.getInt("user"));
                room.removeUser(leaving);
                if (leaving.isItMe()) {
                    rooms.remove(room.getId());
                }
                arguments.put("room", room);
                arguments.put("user", leaving);
                break;
            case "roomVariablesUpdate":
                room = rooms.get(data.getInt("room"));
                arguments.put("room", room);
                arguments.put("changedVars", room.setVariables(data.getSFSArray("vars")));
                break;
            case "buddyListInit":
                List<Buddy> buddyList = new ArrayList<>();
                ISFSArray buddies = data.getSFSArray("buddies");
                for (int i = 0; i < buddies.size(); i++) {
                    buddyList.add(new Buddy(buddies.getSFSObject(i)));
                }
                buddyManager.init(buddyList, data.getSFSArray("myVars"), data.getBool("myOnline"), true);
                arguments.put("buddyList", buddyList);
                arguments.put("myVariables", buddyManager.getMyVariables());
                break;
            case "buddyAdd":
                buddy = new Buddy(data.getSFSObject("buddy"));
                buddyManager.addBuddy(buddy);
                arguments.put("buddy", buddy);
                break;
            case "buddyRemove":
                arguments.put("buddy", buddyManager.removeBuddyByName(data.getUtfString("name")));
                break;
            case "buddyBlock":
                if (buddy != null) {
                    buddy.setBlocked(data.getBool("blocked"));
                }
                arguments.put("buddy", buddy);
                break;
            case "buddyOnlineStateChange":
                if (isItMe) {
                    buddyManager.setMyOnlineState(data.getBool("online"));
                } else if (buddy != null) {
                    buddy.setOnline(data.getBool("online"));
                }
                arguments.put("buddy", buddy);
                arguments.put("isItMe", isItMe);
                break;
            case "buddyVariablesUpdate":
                List<String> changed = isItMe ? buddyManager.setMyVariables(data.getSFSArray("vars"))
                        : buddy != null ? buddy.setVariables(data.getSFSArray("vars")) : new ArrayList<>();
                arguments.put("buddy", buddy);
                arguments.put("isItMe", isItMe);
                arguments.put("changedVars", changed);
                break;
            case "invitation":
                ISFSObject invitation = data.getSFSObject("invitation");
                arguments.put("invitation", new Invitation(invitation.getInt("id"),
                        SFSUser.fromSFSObject(invitation.getSFSObject("inviter"), myId()),
                        invitation.getInt("secondsForAnswer"), invitation.getSFSObject("params")));
                break;
            case "invitationReply":
                arguments.put("invitee", SFSUser.fromSFSObject(data.getSFSObject("invitee"), myId()));
                arguments.put("reply", data.getInt("reply"));
                arguments.put("data", data.getSFSObject("data"));
                break;
            default:
                logger.warn("Unknown event from server. type: {}", type);
                return;
        }
        dispatch(type, arguments);
    }

    private static Map<String, Object> arguments(String name, Object value) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put(name, value);
        return arguments;
    }

    private void dispatch(String type, Map<String, Object> arguments) {
        BaseEvent event = new BaseEvent(type, arguments);
        if (debug) {
            logger.debug("Dispatch {}", event);
        }
        for (IEventListener listener : listeners.getOrDefault(type, Collections.emptyList())) {
            try {
                listener.dispatch(event);
            } catch (SFSException | RuntimeException e) {
                logger.error("Event listener failed. event: {}", event, e);
            }
        }
    }

    /** The client's end of the connection: what the server sends is handled on the client's thread. */
    private class Link implements GameServer.Peer {
        private Session session;

        @Override
        public void receive(String event, byte[] data) {
            thread.execute(() -> {
                try {
                    if (connection == session) {
                        onEvent(event, SFSObject.newFromBinaryData(data));
                    }
                } catch (RuntimeException e) {
                    logger.error("Event from server failed. event: {}", event, e);
                }
            });
        }

        @Override
        public void lost(String reason) {
            thread.execute(() -> {
                if (connection == session) {
                    onConnectionLost(reason);
                }
            });
        }
    }
}
