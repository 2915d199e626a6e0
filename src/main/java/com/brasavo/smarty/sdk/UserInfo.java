/*
 * What the server tells about a user found by a request (e.g. a user search): the name, whether
 * the user is online, the user state and the profile, as the server sent them in an object
 * {name, online, state, profile}.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;

public class UserInfo {

    private String name;
    private boolean online;
    private UserState state;
    private UserProfile profile;

    UserInfo(ISFSObject data, Smarty smarty) {
        name = data.getUtfString("name");
        online = data.getBool("online");
        state = UserState.fromSfsState(data.getUtfString("state"));
        profile = new UserProfile(null, data.getSFSArray("profile"), false, smarty);
    }

    public String getName() {
        return name;
    }

    public boolean isOnline() {
        return online;
    }

    public UserState getState() {
        return state;
    }

    public UserProfile getProfile() {
        return profile;
    }
}
