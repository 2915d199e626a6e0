/*
 * Part of the stand-in for SmartFox's client API (sfs2x.client): a request SmartFox.send validates,
 * executes and then sends as its message.
 */
package sfs2x.client.requests;

import com.smartfoxserver.v2.exceptions.SFSException;

import sfs2x.client.ISmartFox;
import sfs2x.client.bitswarm.IMessage;
import sfs2x.client.exceptions.SFSValidationException;

public interface IRequest {
    IMessage getMessage();

    int getTargetController();

    void setTargetController(int value);

    boolean isEncrypted();

    void setEncrypted(boolean value);

    void validate(ISmartFox smartFox) throws SFSValidationException;

    void execute(ISmartFox smartFox) throws SFSException;
}
