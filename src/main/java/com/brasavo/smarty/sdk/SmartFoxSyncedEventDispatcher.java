/*
 * Forwards SmartFox events to listeners that always run on the event loop thread returned by the
 * handler, and makes the calling thread wait until they finish. dispatch either notifies the
 * listeners directly, when it is already on that thread, or posts a runnable to the handler and
 * blocks on a lock and condition until the runnable signals or three seconds pass.
 * EventHandlingState carries the done flag, any SFSException and timing between the two threads
 * for one event. Listener registration is limited to the event loop thread, so the listener list
 * is only ever touched there.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.ErrorMessage;
import com.brasavo.smarty.sdk.internal.utils.EventLoop;
import com.brasavo.smarty.sdk.internal.utils.ExceptionPrinter;
import com.brasavo.smarty.sdk.internal.utils.Listeners;
import com.brasavo.smarty.sdk.internal.utils.Objects;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;

class SmartFoxSyncedEventDispatcher implements IEventListener {
    /**
     * Upper bound on how long a non-loop caller waits for the listeners, 3 seconds converted to
     * 3000 ms.
     */
    public static final long EVENT_HANDLING_MAX_DURATION_MS = TimeUnit.MILLISECONDS.convert(3, TimeUnit.SECONDS);

    private Logger logger = LoggerFactory.getLogger(SmartFoxSyncedEventDispatcher.class);
    
    private EventLoop.Handler handler;
    /**
     * Guards each EventHandlingState while it is shared between the dispatching thread and the
     * event loop thread, and backs eventHandledCondition.
     */
    private final ReentrantLock lock;
    private final Condition eventHandledCondition;
    /**
     * Gives each dispatch a sequence number (0, 1, 2, ...) that appears only in log and error
     * messages.
     */
    private AtomicInteger eventCounter;
    private Listeners<IEventListener> listeners;

    public SmartFoxSyncedEventDispatcher(EventLoop.Handler handler) {
        this.handler = handler;
        lock = new ReentrantLock();
        eventHandledCondition = lock.newCondition();
        eventCounter = new AtomicInteger();
        listeners = new Listeners<IEventListener>(this);
    }
    
    /**
     * Throws IllegalStateException unless called on the event loop thread. This matches dispatch,
     * which notifies listeners only on that thread.
     */
    public void addListener(IEventListener listener) {
        Thread currentThread = Thread.currentThread();
        Thread targetThread = handler.getEventLoopThread();
        
        if(!Objects.equal(currentThread, targetThread)) {
            throw new IllegalStateException("Failed to add listener on thread: " + currentThread + ". Can be added only on thread: " + targetThread);
        }
        
        listeners.addListener(listener);
    }
    
    /**
     * Same thread rule as addListener, so removal never races with a notification in progress.
     */
    public void removeListener(IEventListener listener) {
        Thread currentThread = Thread.currentThread();
        Thread targetThread = handler.getEventLoopThread();
        
        if(!Objects.equal(currentThread, targetThread)) {
            throw new IllegalStateException("Failed to remove listener on thread: " + currentThread + ". Can be removed only on thread: " + targetThread);
        }
        
        listeners.removeListener(listener);
    }

    @Override
    public void dispatch(final BaseEvent event) throws SFSException {
        // The state is created before the thread check, so the start time used for durations
        // covers the whole dispatch, queueing included.
        final EventHandlingState eventHandlingState = new EventHandlingState(eventCounter.getAndIncrement());

        // On the loop thread the listeners run inline. Any SFSException propagates straight to the
        // caller and no lock is taken.
        if(Thread.currentThread().equals(handler.getEventLoopThread())) {
            //Handle event on same thread. No waiting needed
            logger.trace("Dispatch event on current thread. event: {}, currentThread: {}, eventCounter: {}",
                    event, Thread.currentThread(), eventHandlingState.getEventCounter());
            
            listeners.notifyListeners(new Listeners.ThrowingNotifier<IEventListener, SFSException>() {
                @Override
                public void notify(IEventListener listener) throws SFSException {
                    listener.dispatch(event);
                }
            });
            
            logger.trace("Dispatch event on current thread completed. event: {}, currentThread: {}, eventCounter: {}, dispatchTimeMs: {}",
                    event, Thread.currentThread(), eventHandlingState.getEventCounter(), eventHandlingState.getDurationMs());
            return;
        }


        //Handle event on target thread and wait for it to finish
        lock.lock();

        try {
            logger.trace("Dispatch event on target thread. event: {}, currentThread: {}, targetThread: {}, eventCounter: {}",
                    event, Thread.currentThread(), handler.getEventLoopThread(), eventHandlingState.getEventCounter());

            // The lock is held before posting. The runnable must take the same lock, so it cannot
            // mark done and signal until this thread has released the lock inside awaitUntil.
            // Without this, a signal sent before the wait began would be lost.
            handler.postEvent(new Runnable() {
                @Override
                public void run() {
                    // Blocks until the dispatching thread is waiting on the condition, or has left
                    // dispatch after a timeout or interrupt.
                    lock.lock();
                    
                    try {
                        logger.trace("Handling dispatched event. event: {}, currentThread: {}, eventCounter: {}, dispatchTimeMs: {}",
                                event, Thread.currentThread(), eventHandlingState.getEventCounter(), eventHandlingState.getDurationMs());
                        
                        listeners.notifyListeners(new Listeners.ThrowingNotifier<IEventListener, SFSException>() {
                            @Override
                            public void notify(IEventListener listener) throws SFSException {
                                listener.dispatch(event);
                            }
                        });

                        logger.trace("Handling dispatched event completed. event: {}, currentThread: {}, eventCounter: {}, dispatchTimeMs: {}",
                                event, Thread.currentThread(), eventHandlingState.getEventCounter(), eventHandlingState.getDurationMs());
                    } catch(SFSException sfsError) {
                        logger.error("Handling dispatched event failed. event: {}, currentThread: {}, eventCounter: {}, dispatchTimeMs: {}, exception: {}",
                                event, Thread.currentThread(), eventHandlingState.getEventCounter(), eventHandlingState.getDurationMs(), new ExceptionPrinter(sfsError));
                        
                        // The exception is stored for the waiting thread to rethrow. The return
                        // still runs the finally block, so done is set and the waiter is signalled
                        // even on failure.
                        eventHandlingState.setSfsException(sfsError);
                        return;
                    } finally {
                        // Set under the lock, so the waiter's later isDone read under the same
                        // lock sees it. The signal wakes the single thread waiting for this event.
                        eventHandlingState.markAsDone();
                        eventHandledCondition.signal();
                        lock.unlock();
                    }
                }
            });
            
            // Fixed absolute deadline. Spurious wakeups and repeated waits all count against the
            // same 3000 ms rather than restarting it.
            final Date maxWaitUntil = new Date(System.currentTimeMillis() + EVENT_HANDLING_MAX_DURATION_MS);
            
            // awaitUntil can return without a signal, so the loop re-checks done and then the
            // deadline before waiting again.
            for(;;) {
                //Waiting may be interrupted if this thread blocks for too long
                eventHandledCondition.awaitUntil(maxWaitUntil);
                
                // Checked before the deadline, so a result that arrives just as time runs out
                // still counts as success.
                if(eventHandlingState.isDone()) {
                    logger.trace("Dispatch event on target thread completed. event: {}, currentThread: {}, targetThread: {}, eventCounter: {}, dispatchTimeMs: {}",
                            event, Thread.currentThread(), handler.getEventLoopThread(), eventHandlingState.getEventCounter(), eventHandlingState.getDurationMs());
                    
                    if(eventHandlingState.getSfsException() != null) {
                        throw eventHandlingState.getSfsException();
                    }
                    
                    return;
                }
                
                // On timeout the posted runnable may still run later. It will then mark a state
                // that nothing reads any more.
                if(new Date().after(maxWaitUntil)) {
                    throw new IllegalStateException(ErrorMessage.withContext("Dispatching event on target thread. event: %s, currentThread: %s, targetThread: %s, eventCounter: %d.",
                                    event, Thread.currentThread(), handler.getEventLoopThread(), eventHandlingState.getEventCounter())
                                .withCause("Dispatch took too much time. maxDispatchDurationMs: %d, dispatchDurationMs: %d.",
                                    EVENT_HANDLING_MAX_DURATION_MS, eventHandlingState.getDurationMs())
                                .withSolution("Check if target thread didn't stall or encountered exception that stopped its event loop.")
                                .toString());
                }
            }
        } catch (InterruptedException e) {
            // An interrupt while waiting is logged as a warning, and dispatch returns without
            // throwing. The event may still be handled on the loop thread afterwards.
            logger.warn(ErrorMessage.withContext("Dispatching event on target thread. event: %s, currentThread: %s, targetThread: %s, eventCounter: %d.",
                        event, Thread.currentThread(), handler.getEventLoopThread(), eventHandlingState.getEventCounter())
                    .withCause("Dispatch was interrupted while waiting for other thread to complete event handling. (SmartFox probably interrupted current thread, because it was handling event for too long) dispatchDurationMs: %d, exception: %s.",
                            eventHandlingState.getDurationMs(), new ExceptionPrinter(e))
                    .withSolution("Check if target thread didn't stall or encountered exception that stopped its event loop.")
                    .toString());
            return;
        } finally {
            // Releases the lock on every exit path from the waiting branch, letting a still-queued
            // runnable proceed.
            lock.unlock();
        }
    }

    /**
     * Per-event record shared by the two threads. Its fields are not volatile, so in the
     * cross-thread path they are read and written only while holding lock.
     */
    private class EventHandlingState {
        private boolean done;
        private SFSException sfsException;
        private int eventCounter;
        private long startTimeMs;

        public EventHandlingState(int eventCounter) {
            this.eventCounter = eventCounter;
            this.startTimeMs = System.currentTimeMillis();
        }

        public int getEventCounter() {
            return eventCounter;
        }

        public long getStartTimeMs() {
            return startTimeMs;
        }

        /**
         * Elapsed time since construction, computed on each call. For example, a start at 1000 ms
         * read at 1250 ms gives 250.
         */
        public long getDurationMs() {
            return System.currentTimeMillis() - startTimeMs;
        }

        public boolean isDone() {
            return done;
        }

        public void markAsDone() {
            this.done = true;
        }
        
        public SFSException getSfsException() {
            return sfsException;
        }
        
        public void setSfsException(SFSException sfsException) {
            this.sfsException = sfsException;
        }
    }
}
