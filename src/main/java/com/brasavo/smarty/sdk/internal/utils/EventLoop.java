/*
 * The SDK's event loop: code that must run in step (SmartFox events, retries, task results) is
 * posted to one thread through a Handler. The real one posts to the Looper it is given, the app's
 * main Looper in practice.
 */
package com.brasavo.smarty.sdk.internal.utils;

import android.os.Looper;

public class EventLoop {

    public static class Handler {
        private final android.os.Handler handler;

        public Handler(Looper looper) {
            this.handler = new android.os.Handler(looper);
        }

        /**
         * The thread every posted event runs on.
         */
        public Thread getEventLoopThread() {
            return handler.getLooper().getThread();
        }

        public void postEvent(Runnable event) {
            handler.post(event);
        }

        public void postEvent(Runnable event, long delayMs) {
            handler.postDelayed(event, delayMs);
        }

        /**
         * Drops the runs of event that are posted and not started yet.
         */
        public void removeEvent(Runnable event) {
            handler.removeCallbacks(event);
        }
    }
}
