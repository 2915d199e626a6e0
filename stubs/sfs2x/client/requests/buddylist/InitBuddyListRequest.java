/*
 * Part of the stand-in for SmartFox's client API (sfs2x.client): initBuddyList {}.
 */
package sfs2x.client.requests.buddylist;

import sfs2x.client.requests.BaseRequest;

public class InitBuddyListRequest extends BaseRequest {
    public InitBuddyListRequest() {
        super("initBuddyList");
    }
}
