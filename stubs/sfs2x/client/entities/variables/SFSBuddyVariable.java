/*
 * Part of the stand-in for SmartFox's client API (sfs2x.client): a buddy variable.
 */
package sfs2x.client.entities.variables;

import com.smartfoxserver.v2.entities.data.ISFSObject;

public class SFSBuddyVariable extends BaseVariable implements BuddyVariable {
    public SFSBuddyVariable(String name, Object value) {
        super(name, value);
    }

    public SFSBuddyVariable(ISFSObject data) {
        super(data);
    }
}
