/*
 * Part of the stand-in for SmartFox's client API (sfs2x.client): a listener added with
 * SmartFox.addEventListener, called on the client's own thread.
 */
package sfs2x.client.core;

import com.smartfoxserver.v2.exceptions.SFSException;

public interface IEventListener {
    void dispatch(BaseEvent event) throws SFSException;
}
