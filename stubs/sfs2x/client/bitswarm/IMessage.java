/*
 * Part of the stand-in for SmartFox's client API (sfs2x.client): what a request sends, the name of
 * the request the server dispatches on and its data.
 */
package sfs2x.client.bitswarm;

import com.smartfoxserver.v2.entities.data.ISFSObject;

public interface IMessage {
    String getId();

    ISFSObject getContent();

    void setContent(ISFSObject content);
}
