/*
 * Part of the stand-in for SmartFox's client API (sfs2x.client): inviteUsers {invitees (user
 * ids), secondsForAnswer, params}.
 */
package sfs2x.client.requests.game;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.List;

import sfs2x.client.entities.User;
import sfs2x.client.requests.BaseRequest;

public class InviteUsersRequest extends BaseRequest {
    /** The invitees are Users. */
    public InviteUsersRequest(List<Object> invitees, int secondsForAnswer, ISFSObject params) {
        super("inviteUsers");
        List<Integer> ids = new ArrayList<>();
        for (Object invitee : invitees) {
            ids.add(((User) invitee).getId());
        }
        sfso.putIntArray("invitees", ids);
        sfso.putInt("secondsForAnswer", secondsForAnswer);
        sfso.putSFSObject("params", params);
    }
}
