/*
 * Part of the stand-in for SmartFox's client API (sfs2x.client): an invitation this client
 * received, as the server sent it: {id, inviter, secondsForAnswer, params}.
 */
package sfs2x.client.entities.invitation;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import sfs2x.client.entities.User;

public class Invitation {
    private final int id;
    private final User inviter;
    private final int secondsForAnswer;
    private final ISFSObject params;

    public Invitation(int id, User inviter, int secondsForAnswer, ISFSObject params) {
        this.id = id;
        this.inviter = inviter;
        this.secondsForAnswer = secondsForAnswer;
        this.params = params;
    }

    public int getId() {
        return id;
    }

    public User getInviter() {
        return inviter;
    }

    public int getSecondsForAnswer() {
        return secondsForAnswer;
    }

    public ISFSObject getParams() {
        return params;
    }
}
