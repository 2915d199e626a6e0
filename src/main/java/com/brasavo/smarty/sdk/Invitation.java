/*
 * An invitation to a game, sent by this user (SentInvitation) or received from another user
 * (ReceivedInvitation). Its data holds the inviter's params plus "$invPackageId", which a reply
 * echoes, and the reply is set once it is answered or expires.
 */
package com.brasavo.smarty.sdk;

import java.util.Date;

public interface Invitation {
    int getId();

    Date getDate();

    User getInviter();

    Integer getInviteeId();

    int getSecondsForAnswer();

    Data getData();

    boolean hasReply();

    InvitationReply getReply();

    void setReply(InvitationReply reply);
}
