/*
 * Part of the stand-in for SmartFox's client API (sfs2x.client): a request's message.
 */
package sfs2x.client.bitswarm;

import com.smartfoxserver.v2.entities.data.ISFSObject;

public class Message implements IMessage {
    private final String id;
    private ISFSObject content;

    public Message() {
        this(null);
    }

    public Message(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public ISFSObject getContent() {
        return content;
    }

    @Override
    public void setContent(ISFSObject content) {
        this.content = content;
    }
}
