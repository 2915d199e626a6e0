/*
 * Holds an Invitation's package id, date, inviter, invitee id, answer time limit and data, all
 * fixed at construction. The reply is the only field that can change. It starts as null and is
 * filled in by setReply.
 */
package com.brasavo.smarty.sdk;

import java.util.Date;
import java.util.Locale;

class SentInvitation implements Invitation
{
    private int packageId;
    private Date date;
    private User inviter;
    private Integer inviteeId;
    private int secondsForAnswer;
    private Data data;
    private InvitationReply reply;

    public SentInvitation(int packageId, Date date, User inviter, Integer inviteeId, int secondsForAnswer, Data data)
    {
        this.packageId = packageId;
        this.date = date;
        this.inviter = inviter;
        this.inviteeId = inviteeId;
        this.secondsForAnswer = secondsForAnswer;
        this.data = data;
        this.reply = null;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SentInvitation that = (SentInvitation) o;

        // Identity is the pair of package id and invitee id. Date, inviter, data and reply are
        // ignored, so setting a reply does not change equality.
        return packageId == that.packageId && getInviteeId().equals(that.getInviteeId());
    }

    @Override
    public int hashCode()
    {
        // Combines the same two fields that equals uses. For example, package id 5 and invitee 7
        // give 5 * 31 + 7 = 162.
        return packageId * 31 + getInviteeId();
    }

    @Override
    public String toString()
    {
        // Locale.US keeps number formatting the same whatever the device locale is.
        return String.format(Locale.US,
            "{%s packageId: %d, date: %s, inviter: %s, invitee: %s, secsForAns: %d, data: %s, reply: %s}",
            getClass().getSimpleName(), getId(), getDate(), getInviter(), getInviteeId(),
            getSecondsForAnswer(), getData(), getReply()
        );
    }

    @Override
    public int getId()
    {
        return packageId;
    }

    @Override
    public Date getDate()
    {
        return this.date;
    }

    @Override
    public User getInviter()
    {
        return inviter;
    }

    @Override
    public Integer getInviteeId()
    {
        return inviteeId;
    }

    @Override
    public int getSecondsForAnswer()
    {
        return secondsForAnswer;
    }

    @Override
    public Data getData()
    {
        return this.data;
    }

    @Override
    public boolean hasReply()
    {
        // Returns false until setReply is called with a non-null reply.
        return reply != null;
    }

    @Override
    public InvitationReply getReply()
    {
        return reply;
    }

    @Override
    public void setReply(InvitationReply reply)
    {
        this.reply = reply;
    }
}
