/*
 * Part of the stand-in for SmartFox's client API (sfs2x.client): addBuddy {name}.
 */
package sfs2x.client.requests.buddylist;

import sfs2x.client.requests.BaseRequest;

public class AddBuddyRequest extends BaseRequest {
    public AddBuddyRequest(String buddyName) {
        super("addBuddy");
        sfso.putUtfString("name", buddyName);
    }
}
