/*
 * Part of the stand-in for SmartFox's client API (sfs2x.client): a variable of a buddy or of me.
 */
package sfs2x.client.entities.variables;

import com.smartfoxserver.v2.entities.data.ISFSArray;

public interface BuddyVariable {
    String getName();

    Object getValue();

    ISFSArray getSFSArrayValue();
}
