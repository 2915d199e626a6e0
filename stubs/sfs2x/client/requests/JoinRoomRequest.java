/*
 * Part of the stand-in for SmartFox's client API (sfs2x.client): joinRoom {id, password}.
 */
package sfs2x.client.requests;

public class JoinRoomRequest extends BaseRequest {
    public JoinRoomRequest(int id, String password) {
        super("joinRoom");
        sfso.putInt("id", id);
        sfso.putUtfString("password", password != null ? password : "");
    }
}
