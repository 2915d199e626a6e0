/*
 * Part of the stand-in for SmartFox's client API (sfs2x.client): blockBuddy {name, blocked}.
 */
package sfs2x.client.requests.buddylist;

import sfs2x.client.requests.BaseRequest;

public class BlockBuddyRequest extends BaseRequest {
    public BlockBuddyRequest(String buddyName, boolean blocked) {
        super("blockBuddy");
        sfso.putUtfString("name", buddyName);
        sfso.putBool("blocked", blocked);
    }
}
