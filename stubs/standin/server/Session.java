/*
 * Part of the stand-in for the game's server: one client's connection, and the account it is
 * signed in as (null before login). The client calls request and close; the server sends events.
 */
package standin.server;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

public class Session {
    private final GameServer server;
    private final GameServer.Peer peer;
    Account account;

    Session(GameServer server, GameServer.Peer peer) {
        this.server = server;
        this.peer = peer;
    }

    /** Sends a request: its name and its data as SFSObject bytes. */
    public void request(String id, byte[] data) {
        server.execute(() -> server.dispatch(this, id, SFSObject.newFromBinaryData(data)));
    }

    /** Ends the connection from the client's side. */
    public void close() {
        server.execute(() -> server.close(this));
    }

    void send(String event, ISFSObject data) {
        peer.receive(event, data.toBinary());
    }

    void extensionResponse(String cmd, ISFSObject params) {
        ISFSObject data = new SFSObject();
        data.putUtfString("cmd", cmd);
        data.putSFSObject("params", params);
        send("extensionResponse", data);
    }

    /** An error event: {errorCode, errorMessage}. */
    void error(String event, int code, String message) {
        ISFSObject data = new SFSObject();
        data.putShort("errorCode", (short) code);
        data.putUtfString("errorMessage", message);
        send(event, data);
    }

    void lost(String reason) {
        peer.lost(reason);
    }
}
