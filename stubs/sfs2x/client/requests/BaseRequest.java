/*
 * Part of the stand-in for SmartFox's client API (sfs2x.client): the requests' common part. Each
 * request names itself to the server (the message id the stand-in server dispatches on) and puts
 * its data into sfso, its message's content, when it is built.
 */
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import sfs2x.client.ISmartFox;
import sfs2x.client.bitswarm.IMessage;
import sfs2x.client.bitswarm.Message;
import sfs2x.client.exceptions.SFSValidationException;

public class BaseRequest implements IRequest {
    protected final ISFSObject sfso = new SFSObject();
    private final IMessage message;
    private int targetController;
    private boolean encrypted;

    protected BaseRequest(String id) {
        message = new Message(id);
        message.setContent(sfso);
    }

    @Override
    public IMessage getMessage() {
        return message;
    }

    @Override
    public int getTargetController() {
        return targetController;
    }

    @Override
    public void setTargetController(int value) {
        targetController = value;
    }

    @Override
    public boolean isEncrypted() {
        return encrypted;
    }

    @Override
    public void setEncrypted(boolean value) {
        encrypted = value;
    }

    @Override
    public void validate(ISmartFox smartFox) throws SFSValidationException {
    }

    @Override
    public void execute(ISmartFox smartFox) throws SFSException {
    }

    @Override
    public String toString() {
        return "{" + message.getId() + " " + sfso.getDump(false) + "}";
    }
}
