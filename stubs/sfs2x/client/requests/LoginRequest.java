/*
 * Part of the stand-in for SmartFox's client API (sfs2x.client): login {userName, password,
 * zoneName, params}.
 */
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

public class LoginRequest extends BaseRequest {
    public LoginRequest(String userName, String password, String zoneName, ISFSObject params) {
        super("login");
        sfso.putUtfString("userName", userName);
        sfso.putUtfString("password", password);
        sfso.putUtfString("zoneName", zoneName);
        sfso.putSFSObject("params", params);
    }
}
