/*
 * A user signed in to the server: this client's own user, a user in a joined room or the
 * inviter of a received invitation. Id and name come from the SmartFox user; the profile is built
 * from the array the server sent and follows the server's profile updates for this user. Two
 * User objects for the same id are equal.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSArray;

import java.util.Locale;

public class User {
    private Smarty smarty;
    private sfs2x.client.entities.User sfsUser;
    private UserProfile profile;

    User(Smarty smarty, sfs2x.client.entities.User sfsUser, ISFSArray sfsProfile) {
        this.smarty = smarty;
        this.sfsUser = sfsUser;
        this.profile = new UserProfile(this, sfsProfile, true, smarty);
    }

    public int getId() {
        return sfsUser.getId();
    }

    public String getName() {
        return sfsUser.getName();
    }

    public UserProfile getProfile() {
        return profile;
    }

    /**
     * True for the user this client is signed in as.
     */
    boolean isItMe() {
        sfs2x.client.entities.User me = smarty.getSmartFox().getMySelf();
        return me != null && me.getId() == getId();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof User && ((User) o).getId() == getId();
    }

    @Override
    public int hashCode() {
        return getId();
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "{%s id: %d, name: %s}", getClass().getSimpleName(), getId(), getName());
    }
}
