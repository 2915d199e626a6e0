/*
 * Part of the stand-in for SmartFox's client API (sfs2x.client): invitationReply {invitation (id),
 * reply, params}.
 */
package sfs2x.client.requests.game;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import sfs2x.client.entities.invitation.Invitation;
import sfs2x.client.requests.BaseRequest;

public class InvitationReplyRequest extends BaseRequest {
    public InvitationReplyRequest(Invitation invitation, int reply, ISFSObject params) {
        super("invitationReply");
        sfso.putInt("invitation", invitation.getId());
        sfso.putInt("reply", reply);
        sfso.putSFSObject("params", params);
    }
}
