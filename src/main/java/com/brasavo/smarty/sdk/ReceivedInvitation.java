/*
 * An invitation another user sent to this user, wrapping the SmartFox invitation with the local
 * time it arrived. The inviter's profile comes in the params under "$inviterProfile". The reply
 * starts as null and is set when this user answers or the invitation expires.
 */
package com.brasavo.smarty.sdk;

import java.util.Date;
import java.util.Locale;

class ReceivedInvitation implements Invitation {
    private sfs2x.client.entities.invitation.Invitation sfsInvitation;
    private Date date;
    private User inviter;
    private Integer inviteeId;
    private Data data;
    private InvitationReply reply;

    ReceivedInvitation(sfs2x.client.entities.invitation.Invitation sfsInvitation, Date date, Smarty smarty) {
        this.sfsInvitation = sfsInvitation;
        this.date = date;
        this.data = new Data(sfsInvitation.getParams());
        this.inviter = new User(smarty, sfsInvitation.getInviter(), sfsInvitation.getParams().getSFSArray("$inviterProfile"));
        this.inviteeId = smarty.getMySelf().getId();
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "{%s id: %d, date: %s, inviter: %s, secsForAns: %d, data: %s, reply: %s}",
                getClass().getSimpleName(), getId(), getDate(), getInviter(), getSecondsForAnswer(), getData(), getReply());
    }

    @Override
    public int getId() {
        return sfsInvitation.getId();
    }

    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public User getInviter() {
        return inviter;
    }

    @Override
    public Integer getInviteeId() {
        return inviteeId;
    }

    @Override
    public int getSecondsForAnswer() {
        return sfsInvitation.getSecondsForAnswer();
    }

    @Override
    public Data getData() {
        return data;
    }

    @Override
    public boolean hasReply() {
        return reply != null;
    }

    @Override
    public InvitationReply getReply() {
        return reply;
    }

    @Override
    public void setReply(InvitationReply reply) {
        this.reply = reply;
    }

    sfs2x.client.entities.invitation.Invitation getSfsInvitation() {
        return sfsInvitation;
    }
}
