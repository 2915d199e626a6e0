/*
 * Part of the stand-in for SmartFox's client API (sfs2x.client): a request to the server's
 * extension, extension {cmd, params, room (id, -1 for none)}.
 */
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import sfs2x.client.ISmartFox;
import sfs2x.client.entities.Room;
import sfs2x.client.exceptions.SFSValidationException;

public class ExtensionRequest extends BaseRequest {
    public ExtensionRequest(String cmd, ISFSObject params) {
        this(cmd, params, null, false);
    }

    public ExtensionRequest(String cmd, ISFSObject params, Room room, boolean useUDP) {
        super("extension");
        sfso.putUtfString("cmd", cmd);
        sfso.putSFSObject("params", params);
        sfso.putInt("room", room != null ? room.getId() : -1);
    }

    @Override
    public void validate(ISmartFox smartFox) throws SFSValidationException {
        String cmd = sfso.getUtfString("cmd");
        if (cmd == null || cmd.isEmpty() || sfso.getSFSObject("params") == null) {
            throw new SFSValidationException("Extension request needs a command and params: " + this);
        }
    }
}
