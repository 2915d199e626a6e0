/*
 * Part of the stand-in for SmartFox's client API (sfs2x.client): goOnline {online}.
 */
package sfs2x.client.requests.buddylist;

import sfs2x.client.requests.BaseRequest;

public class GoOnlineRequest extends BaseRequest {
    public GoOnlineRequest(boolean online) {
        super("goOnline");
        sfso.putBool("online", online);
    }
}
