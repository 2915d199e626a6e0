/*
 * Sends SmartFox requests one at a time and matches each to the listener that asked for it.
 * Requests wait in a FIFO queue. While a request is in flight, dispatcher events whose type is in
 * the given list are passed to the EventHandler along with the in-flight listener. The handler
 * reports success or failure on that listener, which runs the caller's listener and then sends the
 * next queued request. The default Sender only calls smartFox.send, so completion depends on an
 * EventHandler.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Pair;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;

/**
 * Utility class for synchronization and filtering of smartfox sent requests and custom responses
 * per event by specific request.
 */

@SuppressWarnings("ALL")
class SmartFoxSyncRequest
{
    private static final Logger logger = LoggerFactory.getLogger(SmartFoxSyncRequest.class);

    public interface OnRequestListener
    {
        void onRequestSuccess(ISFSObject responseParams);
        void onRequestFailed(Error error);
    }

    public interface Sender
    {
        void sendRequest(SmartFox smartFox, sfs2x.client.requests.IRequest request,
                         OnRequestListener onRequestListener);
    }

    public interface EventHandler
    {
        /** @param onRequestListener Is not null when send is in progress, just after calling
         *                           {@link SmartFoxSyncRequest#send(sfs2x.client.requests.IRequest, SmartFoxSyncRequest.OnRequestListener)}*/
        void handleEvent(String event, Map<String, Object> params, OnRequestListener onRequestListener);
    }

    private Smarty smarty;
    /**
     * Requests still waiting to be sent, each paired with the caller's listener, which may be
     * null.
     */
    private Queue<Pair<sfs2x.client.requests.IRequest, OnRequestListener>> queue;
    /**
     * The wrapper for the request in flight, or null when idle. Being non-null is what isSending()
     * tests.
     */
    private OnRequestListener onRequestListener;
    private EventHandler eventHandler;
    private Sender sender;

    public SmartFoxSyncRequest(Smarty smarty, List<String> events)
    {
        this.smarty = smarty;
        queue = new LinkedList<>();
        sender = new Sender()
        {
            @Override
            public void sendRequest(SmartFox smartFox, sfs2x.client.requests.IRequest request,
                                    OnRequestListener onRequestListener)
            {
                smartFox.send(request);
            }
        };

        smarty.getSmartFoxEventDispatcher().addListener(createSmartFoxListener(events));
    }

    /**
     * For example, if A and B are sent back to back, A goes out at once and B waits. When A's
     * listener fires, B is sent.
     */
    public void send(sfs2x.client.requests.IRequest request, OnRequestListener onRequestListener)
    {
        queue.add(new Pair<>(request, onRequestListener));

        if (!isSending()) {
            sendNext();
        }
    }

    private boolean isSending()
    {
        return onRequestListener != null;
    }

    private void sendNext()
    {
        // The isSending() check also covers calls made while a request is still in flight.
        if (queue.size() == 0 || isSending()) {
            return;
        }

        Pair<sfs2x.client.requests.IRequest, OnRequestListener> pair = queue.remove();
        sendRequest(pair.first, pair.second);
    }

    private void sendRequest(final sfs2x.client.requests.IRequest request,
                             final OnRequestListener onRequestListener)
    {
        // The field is set before the sender runs. A sender that completes synchronously therefore
        // goes through onSendFinished and clears it.
        this.onRequestListener = new OnRequestListener()
        {
            @Override
            public void onRequestSuccess(ISFSObject responseParams)
            {
                if (logger.isTraceEnabled()) {
                    logger.trace("Received success response. request: {}, response: {}",
                        request.toString(), responseParams.getDump(true));
                }

                // The caller's listener runs before onSendFinished. A send() made inside that
                // callback still sees isSending() as true, so it queues its request, and that
                // request goes out right after.
                if (onRequestListener != null) {
                    onRequestListener.onRequestSuccess(responseParams);
                }

                onSendFinished();
            }

            @Override
            public void onRequestFailed(Error error)
            {
                if (logger.isTraceEnabled()) {
                    logger.trace("Received error response. request: {}, error: {}",
                        request.toString(), error);
                }

                if (onRequestListener != null) {
                    onRequestListener.onRequestFailed(error);
                }

                onSendFinished();
            }
        };

        if (logger.isTraceEnabled()) {
            logger.trace("Send request. dump: {}", request.toString());
        }

        if (sender != null) {
            sender.sendRequest(smarty.getSmartFox(), request, SmartFoxSyncRequest.this.onRequestListener);
        } else {
            logger.error("Sender is null.");
            // Failing through the wrapper still clears the in-flight state, so the queue keeps
            // moving.
            this.onRequestListener.onRequestFailed(Error.createInternalError());
        }
    }

    private void onSendFinished()
    {
        // The in-flight state must be cleared first, or sendNext() would see a request still
        // sending and stop.
        onRequestListener = null;
        sendNext();
    }

    private IEventListener createSmartFoxListener(final List<String> events)
    {
        return new IEventListener()
        {
            @Override
            public void dispatch(BaseEvent baseEvent) throws SFSException
            {
                // Events are dropped while idle or while no handler is set. If no handler ever
                // completes the listener, later requests stay queued.
                if (!isSending() || eventHandler == null) {
                    return;
                }
                // A null event list means no event reaches the handler.
                if (events != null && events.contains(baseEvent.getType())) {
                    eventHandler.handleEvent(
                        baseEvent.getType(),
                        baseEvent.getArguments(),
                        SmartFoxSyncRequest.this.onRequestListener);
                }
            }
        };
    }

    public Sender getSender()
    {
        return this.sender;
    }

    public void setSender(Sender sender)
    {
        // A replacement Sender receives the in-flight wrapper and may complete it directly instead
        // of relying on events.
        this.sender = sender;
    }

    public EventHandler getEventHandler()
    {
        return this.eventHandler;
    }

    public void setEventHandler(EventHandler eventHandler)
    {
        this.eventHandler = eventHandler;
    }
}
