/*
 * Part of the stand-in for the game's server: a request a session sent, its name and params. An
 * extension request is answered with extensionResponse <name>Success or <name>Failed {error {id,
 * params, fieldName}}, both echoing the request's requestId when it has one.
 */
package standin.server;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

class Request {
    final Session session;
    final String name;
    final ISFSObject params;

    Request(Session session, String name, ISFSObject params) {
        this.session = session;
        this.name = name;
        this.params = params;
    }

    Account account() {
        return session.account;
    }

    void reply(ISFSObject result) {
        respond(name + "Success", result);
    }

    /** Answers the error; returns true, so a check can answer with it. */
    boolean fail(String errorId, ISFSObject errorParams, String fieldName) {
        ISFSObject error = new SFSObject();
        error.putUtfString("id", errorId);
        error.putSFSObject("params", errorParams != null ? errorParams : new SFSObject());
        if (fieldName != null) {
            error.putUtfString("fieldName", fieldName);
        } else {
            error.putNull("fieldName");
        }
        ISFSObject result = new SFSObject();
        result.putSFSObject("error", error);
        respond(name + "Failed", result);
        return true;
    }

    private void respond(String cmd, ISFSObject result) {
        if (params.containsKey("requestId")) {
            result.putInt("requestId", params.getInt("requestId"));
        }
        session.extensionResponse(cmd, result);
    }
}
