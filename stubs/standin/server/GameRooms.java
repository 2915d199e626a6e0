/*
 * Part of the stand-in for the game's server: what happens inside a game room (Rooms makes it,
 * keeps its variables, counts it down to playing and ends it when its players have left).
 * game.room.msg {room, msg, recs} from a player of a room that plays (state 1) reaches the named
 * receivers still in the room, or all the other players when it names none, as extensionResponse
 * game.room.msg {room, msg, sender}; game.room.pong from a player of a game room is counted.
 */
package standin.server;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.Collection;

public class GameRooms {
    private final GameServer server;
    private volatile int pongs;

    GameRooms(GameServer server) {
        this.server = server;
        server.handle("game.room.msg", this::message);
        server.handle("game.room.pong", request -> {
            if (gameRoomOf(request, request.params.getInt("room")) != null) {
                pongs++;
            }
        });
    }

    /** The game room pongs received so far. */
    public int pongCount() {
        return pongs;
    }

    /** The game room the request names or else the sender's, if the sender plays in it. */
    private Rooms.Room gameRoomOf(Request request, Integer roomId) {
        for (Rooms.Room room : server.rooms.rooms.values()) {
            if (room.game && room.users.contains(request.session) && (roomId == null || roomId == room.id)) {
                return room;
            }
        }
        return null;
    }

    private void message(Request request) {
        Rooms.Room room = gameRoomOf(request, request.params.getInt("room"));
        if (room == null || !Integer.valueOf(1).equals(room.value("state"))) {
            return;
        }
        ISFSObject message = new SFSObject();
        message.putInt("room", room.id);
        message.putSFSObject("msg", request.params.getSFSObject("msg"));
        message.putInt("sender", request.account().id);
        Collection<Integer> receivers = request.params.containsKey("recs") ? request.params.getIntArray("recs") : null;
        for (Session user : room.users) {
            if (user != request.session && (receivers == null || receivers.contains(user.account.id))) {
                user.extensionResponse("game.room.msg", message);
            }
        }
    }
}
