/*
 * Part of the stand-in for SmartFox's client API (sfs2x.client): removeBuddy {name}.
 */
package sfs2x.client.requests.buddylist;

import sfs2x.client.requests.BaseRequest;

public class RemoveBuddyRequest extends BaseRequest {
    public RemoveBuddyRequest(String buddyName) {
        super("removeBuddy");
        sfso.putUtfString("name", buddyName);
    }
}
