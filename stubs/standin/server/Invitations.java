/*
 * Part of the stand-in for the game's server: invitations. inviteUsers sends each invitee who is
 * signed in an invitation {id, inviter, secondsForAnswer, params}; the invitee's invitationReply
 * reaches the inviter as {invitee, reply, data (the reply's params)}, and an invitation still
 * unanswered after its seconds reaches the inviter as expired (reply 255, no data). An invitation
 * ends with its reply, its expiry or the inviter signing out.
 */
package standin.server;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

class Invitations {
    static final int EXPIRED = 255;

    private static class Invitation {
        final int id;
        final Session inviter;
        final Account invitee;

        Invitation(int id, Session inviter, Account invitee) {
            this.id = id;
            this.inviter = inviter;
            this.invitee = invitee;
        }
    }

    private final GameServer server;
    private final Map<Integer, Invitation> invitations = new HashMap<>();
    private int lastId;

    Invitations(GameServer server) {
        this.server = server;
        server.handle("inviteUsers", this::invite);
        server.handle("invitationReply", request -> {
            Invitation invitation = invitations.get(request.params.getInt("invitation"));
            if (invitation != null && invitation.invitee == request.account()) {
                answer(invitation, request.params.getInt("reply"), request.params.getSFSObject("params"));
            }
        });
        server.onSignOut(session -> invitations.values().removeIf(invitation -> invitation.inviter == session));
    }

    private void invite(Request request) {
        int seconds = request.params.getInt("secondsForAnswer");
        for (Integer inviteeId : request.params.getIntArray("invitees")) {
            for (Account invitee : server.accounts.values()) {
                if (invitee.id != inviteeId) {
                    continue;
                }
                List<Session> sessions = server.sessionsOf(invitee);
                if (sessions.isEmpty()) {
                    continue;
                }
                Invitation invitation = new Invitation(++lastId, request.session, invitee);
                invitations.put(invitation.id, invitation);
                ISFSObject data = new SFSObject();
                data.putInt("id", invitation.id);
                data.putSFSObject("inviter", request.account().user());
                data.putInt("secondsForAnswer", seconds);
                data.putSFSObject("params", request.params.getSFSObject("params"));
                ISFSObject event = new SFSObject();
                event.putSFSObject("invitation", data);
                for (Session session : sessions) {
                    session.send("invitation", event);
                }
                CompletableFuture.delayedExecutor(seconds, TimeUnit.SECONDS, server::execute)
                        .execute(() -> answer(invitation, EXPIRED, new SFSObject()));
            }
        }
    }

    private void answer(Invitation invitation, int reply, ISFSObject data) {
        if (invitations.remove(invitation.id) == null) {
            return;
        }
        ISFSObject event = new SFSObject();
        event.putSFSObject("invitee", invitation.invitee.user());
        event.putInt("reply", reply);
        event.putSFSObject("data", data);
        invitation.inviter.send("invitationReply", event);
    }
}
