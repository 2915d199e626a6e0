/*
 * Runs a SmartFox connect as a request/reply exchange built on SmartFoxSyncRequest, with this
 * object registered as both its sender and its event handler. connect packs the address and port
 * into a ConnectRequestWrapper and submits it together with a per-call listener. sendRequest
 * unpacks those values and dials, and handleEvent turns the resulting "connection" event into
 * success or failure. That outcome then reaches the caller's OnConnectListener through the inner
 * OnRequestListener. The wrapper only carries data; its own execute and validate do nothing.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.ISmartFox;
import sfs2x.client.SmartFox;
import sfs2x.client.bitswarm.IMessage;
import sfs2x.client.bitswarm.Message;
import sfs2x.client.exceptions.SFSValidationException;
import sfs2x.client.requests.IRequest;

class ConnectRequest implements SmartFoxSyncRequest.Sender, SmartFoxSyncRequest.EventHandler {
  private static final Logger logger = LoggerFactory.getLogger(ConnectRequest.class);

  private SmartFoxSyncRequest smartFoxRequest;

  public ConnectRequest(Smarty smarty) {
    // The event list names the single SmartFox event this request waits on.
    List<String> eventList = new ArrayList<String>();
    eventList.add("connection");
    smartFoxRequest = new SmartFoxSyncRequest(smarty, eventList);
    // Registering the same instance in both roles ties dialing and reply interpretation together.
    smartFoxRequest.setSender(this);
    smartFoxRequest.setEventHandler(this);
  }

  public void connect(String address, int port, final OnConnectListener listener) {
    // The success payload is discarded, and a null listener makes both outcomes silent.
    smartFoxRequest.send(new ConnectRequestWrapper(address, port), new SmartFoxSyncRequest.OnRequestListener() {
      @Override
      public void onRequestSuccess(ISFSObject result) {
        if (listener != null) listener.onConnectSuccess();
      }

      @Override
      public void onRequestFailed(Error error) {
        if (listener != null) listener.onConnectFailed(error);
      }
    });
  }

  @Override
  public void sendRequest(SmartFox smartFox, IRequest request, SmartFoxSyncRequest.OnRequestListener listener) {
    // A connect issued while already connected, or while still connecting, is refused at once with
    // an internal error, and no new attempt is made.
    if (smartFox.isConnected()) {
      logger.warn("Trying to connect while connected.");
      if (listener != null) listener.onRequestFailed(Error.createInternalError());
    } else if (smartFox.isConnecting()) {
      logger.warn("Trying to connect while connecting.");
      if (listener != null) listener.onRequestFailed(Error.createInternalError());
    } else {
      // connect() always submits a ConnectRequestWrapper, whose message holds the address and port.
      ISFSObject data = request.getMessage().getContent();
      String address = data.getUtfString(ConnectRequestWrapper.SERVER_ADDRESS);
      int port = data.getInt(ConnectRequestWrapper.SERVER_PORT);

      logger.debug("Send connect. address: {}, port: {}, blueBox: {}", address, port, smartFox.useBlueBox());

      // Returns without a result; the outcome arrives later as the "connection" event.
      smartFox.connect(address, port);
    }
  }

  @Override
  public void handleEvent(String eventName, Map<String, Object> parameters, SmartFoxSyncRequest.OnRequestListener listener) {
    if (eventName.equals("connection")) {
      // A "success" value equal to Boolean true reports success with an empty SFSObject; any other
      // non-null value is reported as a connection error.
      if (parameters.get("success").equals(true)) {
        logger.trace("Connected.");
        if (listener != null) listener.onRequestSuccess(new SFSObject());
      } else {
        logger.trace("Connection failed.");
        if (listener != null) listener.onRequestFailed(Error.createConnectionError());
      }
    }
  }

  /**
   * Stores the address and port in a Message's SFSObject under fixed keys, so sendRequest can read
   * them back.
   */
  private class ConnectRequestWrapper implements IRequest {
    public static final String SERVER_ADDRESS = "ServerAddress";
    public static final String SERVER_PORT = "ServerPort";

    private IMessage message = new Message();

    public ConnectRequestWrapper(String address, int port) {
      ISFSObject data = new SFSObject();

      data.putUtfString(SERVER_ADDRESS, address);
      data.putInt(SERVER_PORT, port);

      message.setContent(data);
    }

    @Override
    public IMessage getMessage() {
      return message;
    }

    /**
     * Fixed at controller 0 and unencrypted; the matching setters ignore their arguments.
     */
    @Override
    public int getTargetController() {
      return 0;
    }

    @Override
    public void setTargetController(int value) {
    }

    @Override
    public boolean isEncrypted() {
      return false;
    }

    @Override
    public void setEncrypted(boolean value) {
    }

    @Override
    public void validate(ISmartFox smartFox) throws SFSValidationException {
    }

    @Override
    public void execute(ISmartFox smartFox) throws SFSException {
    }
  }

  public interface OnConnectListener {
    void onConnectSuccess();
    void onConnectFailed(Error error);
  }
}
