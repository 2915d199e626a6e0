/*
 * Holds an ordered list of listeners without duplicates and notifies them forward or in reverse
 * through a Notifier callback. Notification walks indexes kept in fields instead of an iterator.
 * Because of this, a listener may remove itself or another listener during a pass. removeListener
 * shifts the cursor so that no remaining listener is skipped or notified twice. Listeners added
 * during a pass are not reached by that pass.
 */
package com.brasavo.smarty.sdk.internal.utils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Listeners<T> {
    private static final Logger logger = LoggerFactory.getLogger(Listeners.class);


    public interface Notifier<T> {
        void notify(T listener);
    }

    public interface ThrowingNotifier<T, E extends Throwable> {
        void notify(T listener) throws E;
    }


    /**
     * Used only in log messages to show whose listeners these are.
     */
    private Object owner;
    private List<T> listeners;
    /**
     * True while a notify pass is running; removeListener reads it, together with the cursor
     * fields, to decide whether to shift the cursor.
     */
    private boolean notifying;
    /**
     * In forward passes this is the index being notified; in reverse passes the listener being
     * notified sits at this value minus one.
     */
    private int notifyingIdx;
    /**
     * Forward passes stop here; it is fixed at the list size when the pass starts, so appended
     * listeners are not notified.
     */
    private int notifyingEndIdx;
    private boolean notifyingInOrder;

    public Listeners(Object owner) {
        this.listeners = new ArrayList<>();
        this.owner = owner;
    }

    /**
     * A duplicate add is logged as an error and ignored, so each listener is notified at most once
     * per pass.
     */
    public void addListener(T listener) {
        if (!containsListener(listener)) {
            logger.trace("Add listener. owner: {}, listener: {}", owner, listener);
            listeners.add(listener);
        } else {
            logger.error("Listener is already added. owner: {}, listener: {}", owner, listener);
        }
    }

    /**
     * Removing a missing listener only logs an error.
     */
    public void removeListener(T listener) {
        int i = listeners.indexOf(listener);
        if (i != -1) {
            if (notifying) {
                // Forward: removing at or before the cursor shifts later items down, so the cursor
                // drops by one and the next step lands on the next unvisited item. Example: in
                // [a,b,c], while b (index 1) is notified it removes a, the cursor goes to 0 and
                // the end to 2, and the next step visits c at index 1.
                if (notifyingInOrder) {
                    if (i <= notifyingIdx) {
                        notifyingIdx -= 1;
                    }
                    notifyingEndIdx -= 1;
                } else {
                    // Reverse: only removals below the current item shift it down. Example: in
                    // [a,b,c], while c is notified (cursor 3) it removes a, the cursor goes to 2,
                    // and the next step reads index 0, which is b.
                    if (i < notifyingIdx - 1) {
                        notifyingIdx -= 1;
                    }
                }
            }
            logger.trace("Remove listener: owner: {}, listener: {}, idx: {}", owner, listener, i);
            listeners.remove(i);
        } else {
            logger.error("Listener is already removed. owner: {}, listener: {}", owner, listener);
        }
    }

    public boolean containsListener(T listener) {
        return listeners.contains(listener);
    }

    /**
     * Wraps a plain Notifier as a ThrowingNotifier of RuntimeException so both overloads share one
     * loop.
     */
    public void notifyListeners(final Notifier<T> notifier) {
        notifyListeners(new ThrowingNotifier<T, RuntimeException>() {
            @Override
            public void notify(T listener) throws RuntimeException {
                notifier.notify(listener);
            }
        });
    }

    public <E extends Throwable> void notifyListeners(ThrowingNotifier<T, E> notifier)
            throws E {
        // A null notifier is a no-op and leaves the notifying state untouched.
        if (notifier == null) {
            return;
        }
        notifying = true;
        notifyingInOrder = true;
        notifyingIdx = 0;
        notifyingEndIdx = listeners.size();
        while (notifyingIdx < notifyingEndIdx) {
            T listener = listeners.get(notifyingIdx);
            logger.trace("Notify listener. owner: {}, listener: {}, idx: {}", owner, listener, notifyingIdx);
            notifier.notify(listener);
            notifyingIdx += 1;
        }
        // Reached only if no listener throws; an exception leaves the flag set.
        notifying = false;
    }

    public void notifyListenersInReverse(final Notifier<T> notifier) {
        notifyListenersInReverse(new ThrowingNotifier<T, RuntimeException>() {
            @Override
            public void notify(T listener) throws RuntimeException {
                notifier.notify(listener);
            }
        });
    }

    public <E extends Throwable> void notifyListenersInReverse(ThrowingNotifier<T, E> notifier) throws E {
        if (notifier == null) {
            return;
        }
        notifying = true;
        notifyingInOrder = false;
        notifyingIdx = listeners.size();
        notifyingEndIdx = 0;
        // Visits from the last listener down to the first; listeners appended during the pass sit
        // above the cursor and are skipped.
        while (notifyingIdx > notifyingEndIdx) {
            T listener = listeners.get(notifyingIdx - 1);
            logger.trace("Notify listener: owner: {}, listener: {}, idx: {}", owner, listener, notifyingIdx - 1);
            notifier.notify(listener);
            notifyingIdx -= 1;
        }
        notifying = false;
    }

}
