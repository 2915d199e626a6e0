/*
 * Part of the stand-in for the game's server: rooms, lobbies and game rooms. A client creates a
 * room with a password (and joins it), joins one by id and password, and leaves it; the users of a
 * room hear users entering and leaving and variables changing (a private variable only its owner
 * may change), and a joiner gets the profiles of the users there, who get the joiner's, as
 * user.profile.update pushes (variables everyone may see). A lobby (bool variable "lobby") has its
 * players when it holds PLAYERS users, counting the users of other lobbies without password when
 * it has none (a random player): the server then makes a game room (state 0, startingPlayer the
 * lobby's first user), joins them all to it and closes their lobbies. Once every player has set
 * ready_<id>, readyCounter counts COUNTDOWN down to 0, one a second, and state becomes 1
 * (playing): the match of its players starts (Results). A user signing out leaves every room.
 * roomCreationError and roomJoinError codes: 1 name taken, 2 no such room, 3 wrong password, 4
 * already joined.
 */
package standin.server;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

class Rooms {
    static final int PLAYERS = 2;
    static final int COUNTDOWN = 3;

    /** A room: its variables {name, value, private} by name, with the id of the user who set each. */
    static class Room {
        final int id;
        final String name;
        final String password;
        final boolean game;
        final Map<String, ISFSObject> variables = new LinkedHashMap<>();
        final Map<String, Integer> owners = new HashMap<>();
        final List<Session> users = new ArrayList<>();

        Room(int id, String name, String password, boolean game) {
            this.id = id;
            this.name = name;
            this.password = password != null ? password : "";
            this.game = game;
        }

        Object value(String variable) {
            ISFSObject data = variables.get(variable);
            return data != null ? data.get("value").getObject() : null;
        }

        boolean isLobby() {
            return !game && Boolean.TRUE.equals(value("lobby"));
        }
    }

    private final GameServer server;
    final Map<Integer, Room> rooms = new LinkedHashMap<>();
    private int lastId;

    Rooms(GameServer server) {
        this.server = server;
        server.handle("createRoom", this::create);
        server.handle("joinRoom", this::join);
        server.handle("leaveRoom", request -> {
            Room room = rooms.get(request.params.getInt("room"));
            if (room != null && room.users.contains(request.session)) {
                leave(request.session, room, true);
            }
        });
        server.handle("setRoomVariables", this::setVariables);
        server.onSignOut(session -> {
            for (Room room : new ArrayList<>(rooms.values())) {
                if (room.users.contains(session)) {
                    leave(session, room, false);
                }
            }
        });
    }

    private void create(Request request) {
        String name = request.params.getUtfString("name");
        for (Room room : rooms.values()) {
            if (room.name.equals(name)) {
                request.session.error("roomCreationError", 1, "Room name already taken: " + name);
                return;
            }
        }
        Room room = new Room(++lastId, name, request.params.getUtfString("password"), false);
        ISFSArray variables = request.params.getSFSArray("vars");
        for (int i = 0; i < variables.size(); i++) {
            put(room, variables.getSFSObject(i), request.account().id);
        }
        rooms.put(room.id, room);
        if (request.params.getBool("autoJoin")) {
            join(request.session, room);
        }
    }

    private void join(Request request) {
        Room room = rooms.get(request.params.getInt("id"));
        if (room == null) {
            request.session.error("roomJoinError", 2, "No room with id " + request.params.getInt("id"));
        } else if (!room.password.equals(request.params.getUtfString("password"))) {
            request.session.error("roomJoinError", 3, "Wrong password for room " + room.name);
        } else if (room.users.contains(request.session)) {
            request.session.error("roomJoinError", 4, "Room already joined: " + room.name);
        } else {
            join(request.session, room);
        }
    }

    private void join(Session session, Room room) {
        ISFSObject enter = new SFSObject();
        enter.putInt("room", room.id);
        enter.putSFSObject("user", session.account.user());
        ISFSObject profile = profile(session.account);
        for (Session user : room.users) {
            user.send("userEnterRoom", enter);
            user.extensionResponse("user.profile.update", profile);
        }
        room.users.add(session);
        sendRoom(session, room);
        if (room.isLobby()) {
            match(room);
        }
    }

    /** roomJoin with the room as it is, then the profiles of the other users in it. */
    private void sendRoom(Session session, Room room) {
        ISFSObject data = new SFSObject();
        data.putInt("id", room.id);
        data.putUtfString("name", room.name);
        data.putBool("isGame", room.game);
        ISFSArray variables = new SFSArray();
        for (ISFSObject variable : room.variables.values()) {
            variables.addSFSObject(variable);
        }
        data.putSFSArray("vars", variables);
        ISFSArray users = new SFSArray();
        for (Session user : room.users) {
            users.addSFSObject(user.account.user());
        }
        data.putSFSArray("users", users);
        ISFSObject join = new SFSObject();
        join.putSFSObject("room", data);
        session.send("roomJoin", join);
        for (Session user : room.users) {
            if (user != session) {
                session.extensionResponse("user.profile.update", profile(user.account));
            }
        }
    }

    private static ISFSObject profile(Account account) {
        ISFSObject update = new SFSObject();
        update.putInt("userId", account.id);
        update.putSFSArray("profile", account.publicProfile());
        return update;
    }

    /** The lobby's users, with those of other lobbies without password when it has none. */
    private void match(Room lobby) {
        List<Room> lobbies = new ArrayList<>();
        List<Session> players = new ArrayList<>(lobby.users);
        for (Room room : rooms.values()) {
            if (room != lobby && room.isLobby() && lobby.password.isEmpty() && room.password.isEmpty()
                    && !room.users.isEmpty() && players.size() + room.users.size() <= PLAYERS) {
                lobbies.add(room);
                players.addAll(room.users);
            }
        }
        if (players.size() < PLAYERS) {
            return;
        }
        lobbies.add(0, lobby);
        Room game = new Room(++lastId, "game" + lastId, null, true);
        put(game, variable("state", 0), 0);
        put(game, variable("startingPlayer", players.get(0).account.id), 0);
        rooms.put(game.id, game);
        game.users.addAll(players);
        for (Session player : players) {
            sendRoom(player, game);
        }
        for (Room room : lobbies) {
            for (Session user : new ArrayList<>(room.users)) {
                leave(user, room, true);
            }
        }
    }

    private void leave(Session session, Room room, boolean tellLeaver) {
        ISFSObject exit = new SFSObject();
        exit.putInt("room", room.id);
        exit.putInt("user", session.account.id);
        room.users.remove(session);
        if (tellLeaver) {
            session.send("userExitRoom", exit);
        }
        for (Session user : room.users) {
            user.send("userExitRoom", exit);
        }
        if (room.users.isEmpty()) {
            rooms.remove(room.id);
        }
    }

    private void setVariables(Request request) {
        Room room = rooms.get(request.params.getInt("room"));
        if (room == null || !room.users.contains(request.session)) {
            return;
        }
        ISFSArray variables = request.params.getSFSArray("vars");
        ISFSArray changed = new SFSArray();
        for (int i = 0; i < variables.size(); i++) {
            ISFSObject variable = variables.getSFSObject(i);
            String name = variable.getUtfString("name");
            Integer owner = room.owners.get(name);
            if (owner == null || owner == request.account().id
                    || !Boolean.TRUE.equals(room.variables.get(name).getBool("private"))) {
                put(room, variable, request.account().id);
                changed.addSFSObject(variable);
            }
        }
        update(room, changed);
        if (room.game && Integer.valueOf(0).equals(room.value("state")) && room.value("readyCounter") == null) {
            for (Session user : room.users) {
                if (!Boolean.TRUE.equals(room.value("ready_" + user.account.id))) {
                    return;
                }
            }
            countdown(room, COUNTDOWN);
        }
    }

    /** Sets readyCounter to n, then to n - 1 a second later, down to 0, when the game plays. */
    private void countdown(Room room, int n) {
        if (rooms.get(room.id) != room) {
            return;
        }
        ISFSArray changed = new SFSArray();
        changed.addSFSObject(variable("readyCounter", n));
        if (n == 0) {
            changed.addSFSObject(variable("state", 1));
            server.results.startMatch(room.users.stream().map(user -> user.account).collect(Collectors.toList()));
        }
        for (int i = 0; i < changed.size(); i++) {
            put(room, changed.getSFSObject(i), 0);
        }
        update(room, changed);
        if (n > 0) {
            CompletableFuture.delayedExecutor(1, TimeUnit.SECONDS, server::execute).execute(() -> countdown(room, n - 1));
        }
    }

    private static ISFSObject variable(String name, int value) {
        ISFSObject variable = new SFSObject();
        variable.putUtfString("name", name);
        variable.putInt("value", value);
        variable.putBool("private", false);
        return variable;
    }

    /** Keeps the variable, set by the user with that id (0: the server); a null value deletes it. */
    private static void put(Room room, ISFSObject variable, int owner) {
        String name = variable.getUtfString("name");
        if (variable.isNull("value")) {
            room.variables.remove(name);
            room.owners.remove(name);
        } else {
            room.variables.put(name, variable);
            room.owners.put(name, owner);
        }
    }

    private static void update(Room room, ISFSArray changed) {
        ISFSObject data = new SFSObject();
        data.putInt("room", room.id);
        data.putSFSArray("vars", changed);
        for (Session user : room.users) {
            user.send("roomVariablesUpdate", data);
        }
    }
}
