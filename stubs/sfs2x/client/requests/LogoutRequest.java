/*
 * Part of the stand-in for SmartFox's client API (sfs2x.client): logout {}.
 */
package sfs2x.client.requests;

public class LogoutRequest extends BaseRequest {
    public LogoutRequest() {
        super("logout");
    }
}
