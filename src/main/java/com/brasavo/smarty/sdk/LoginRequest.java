/*
 * Performs a SmartFox login, either with a user name and password or as a new registration that
 * sends a password hash. The public methods build a SmartFox LoginRequest and hand it to a
 * SmartFoxSyncRequest. That object calls back sendRequest to actually send it, then feeds the
 * "login", "loginError" and "connectionLost" events into handleEvent. handleEvent turns each event
 * into success or failure on the listener, and the anonymous listener in loginInternal maps these
 * to OnLoginListener.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.SmartFox;
import sfs2x.client.entities.SFSUser;
import sfs2x.client.requests.BaseRequest;
import sfs2x.client.requests.IRequest;

class LoginRequest implements SmartFoxSyncRequest.Sender, SmartFoxSyncRequest.EventHandler {

    private static final Logger logger = LoggerFactory.getLogger(LoginRequest.class);

    private Smarty smarty;
    private SmartFoxSyncRequest smartFoxRequest;

    public LoginRequest(Smarty smarty) {
        this.smarty = smarty;
        // Only these events are routed to handleEvent while the request is pending.
        // "connectionLost" lets a dropped connection end the login instead of leaving it waiting.
        List<String> smartFoxEventNames = new ArrayList<>();
        {
            smartFoxEventNames.add("login");
            smartFoxEventNames.add("loginError");
            smartFoxEventNames.add("connectionLost");
        }
        smartFoxRequest = new SmartFoxSyncRequest(smarty, smartFoxEventNames);
        smartFoxRequest.setSender(this);
        smartFoxRequest.setEventHandler(this);
    }

    /**
     * Plain login: no country code, no password hash extra and no account type.
     */
    public void login(String userName, String password, String zoneName, final OnLoginListener listener) {
        loginInternal(
                userName,
                password,
                null,
                zoneName,
                false,
                null,
                listener
        );
    }

    /**
     * Registration sends an empty user name, and the hash travels both as the password and in the
     * "passwordHash" field. The type id is added only when userType is not null.
     */
    public void registerAndLogin(String passwordHash, String countryCode, String zoneName, UserAccountType userType, final OnLoginListener listener) {
        loginInternal(
                "",
                passwordHash,
                countryCode,
                zoneName,
                true,
                userType,
                listener
        );
    }

    private void loginInternal(String userName, String password, String countryCode, String zoneName, boolean hashPassword, UserAccountType userType, final OnLoginListener listener) {
        BaseRequest request = createRequest(
                userName,
                password,
                countryCode,
                zoneName,
                hashPassword,
                userType
        );
        smartFoxRequest.send(
                request,
                new SmartFoxSyncRequest.OnRequestListener() {
                    @Override
                    public void onRequestSuccess(ISFSObject response) {
                        // The user name comes from the response that handleEvent builds. For a
                        // registration this is the name given by the server, not the empty one
                        // that was sent.
                        String userName = response.getUtfString("userName");
                        if (listener != null) {
                            listener.onLoginSuccess(userName);
                        }
                    }

                    @Override
                    public void onRequestFailed(Error error) {
                        if (listener != null) {
                            listener.onLoginFailed(error);
                        }
                    }
                }
        );
    }

    /**
     * Builds the extra data object sent with the login. It always carries the fixed protocol
     * version 3 and the game protocol version; the other fields are included only when present.
     */
    private BaseRequest createRequest(String username, String password, String countryCode, String zoneName, boolean isPasswordHash, UserAccountType userType) {
        logger.debug("Send login. userName: {}, pass: ******, countryCode: {}, zoneName: {}", username, countryCode, zoneName);
        ISFSObject loginData = new SFSObject();
        loginData.putInt("protocolVersion", Smarty.PROTOCOL_VERSION);
        loginData.putInt("gameProtocolVersion", smarty.getGameProtocolVersion());
        if (countryCode != null) {
            loginData.putUtfString("countryCode", countryCode);
        }
        if (isPasswordHash) {
            loginData.putUtfString("passwordHash", password);
        }
        if (userType != null) {
            loginData.putInt("userType", userType.getId());
        }
        return new sfs2x.client.requests.LoginRequest(username, password, zoneName, loginData);
    }

    /**
     * Sends only when connected and not yet logged in. When already logged in, it fails with an
     * internal error; when disconnected, it fails with a connection error. In both cases nothing
     * goes to the server.
     */
    @Override
    public void sendRequest(SmartFox smartFox, IRequest smartFoxRequest, SmartFoxSyncRequest.OnRequestListener listener) {
        if (smartFox.isConnected()) {
            if (smartFox.getMySelf() == null) {
                smartFox.send(smartFoxRequest);
            } else {
                logger.warn("Trying to log in while already logged in.");
                if (listener != null) {
                    listener.onRequestFailed(Error.createInternalError());
                }
            }
        } else {
            logger.warn("Trying to log in while disconnected.");
            if (listener != null) {
                listener.onRequestFailed(Error.createConnectionError());
            }
        }
    }

    @Override
    public void handleEvent(String name, Map<String, Object> arguments, SmartFoxSyncRequest.OnRequestListener listener) {
        // Event names other than the three registered ones are ignored.
        if (name.equals("login")) {
            SFSUser user = (SFSUser)arguments.get("user");
            if (listener != null) {
                ISFSObject response = new SFSObject();
                response.putUtfString("userName", user.getName());
                listener.onRequestSuccess(response);
            }
        } else if (name.equals("loginError")) {
            // The server's error code arrives as a Short and is passed into the authentication
            // error. A missing code would throw on unboxing.
            Short errorCode = (Short)arguments.get("errorCode");
            if (listener != null) {
                listener.onRequestFailed(
                        Error.createAuthenticationError(errorCode.shortValue())
                );
            }
        } else if (name.equals("connectionLost")) {
            if (listener != null) {
                listener.onRequestFailed(
                        Error.createConnectionError()
                );
            }
        }
    }

    public interface OnLoginListener {
        void onLoginSuccess(String userName);
        void onLoginFailed(Error error);
    }

}
