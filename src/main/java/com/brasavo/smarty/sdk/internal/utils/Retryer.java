/*
 * Runs an action again and again while it is enabled: the first run is posted as soon as it is
 * enabled, and each later run follows the end of the previous one after the delay give or take a
 * random deviation (10000 ms with 2500 ms deviation waits 7500..12500 ms). Only one run is going at
 * a time; disabling drops the next run but lets a started one finish.
 */
package com.brasavo.smarty.sdk.internal.utils;

import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Retryer {
    private static final Logger logger = LoggerFactory.getLogger(Retryer.class);

    public interface Action {
        interface CompletionHandler {
            void onFinish();
        }

        /**
         * Must call handler.onFinish once the run is over, or no further run follows.
         */
        void run(CompletionHandler handler);
    }

    private final Random random = new Random();
    private final String name;
    private final int delayMs;
    private final int delayDeviationMs;
    private final EventLoop.Handler handler;
    private final Action action;
    private boolean enabled;
    private boolean running;
    private final Runnable runAction = new Runnable() {
        @Override
        public void run() {
            runAction();
        }
    };

    public Retryer(String name, int delayMs, int delayDeviationMs, EventLoop.Handler handler, Action action) {
        this.name = name;
        this.delayMs = delayMs;
        this.delayDeviationMs = delayDeviationMs;
        this.handler = handler;
        this.action = action;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        logger.debug("Set enabled. name: {}, enabled: {}", name, enabled);
        this.enabled = enabled;
        handler.removeEvent(runAction);
        if (enabled && !running) {
            handler.postEvent(runAction);
        }
    }

    private void runAction() {
        logger.trace("Run. name: {}", name);
        running = true;
        action.run(new Action.CompletionHandler() {
            @Override
            public void onFinish() {
                running = false;
                if (enabled) {
                    int delay = delayMs + random.nextInt(2 * delayDeviationMs + 1) - delayDeviationMs;
                    logger.trace("Next run. name: {}, delayMs: {}", name, delay);
                    handler.postEvent(runAction, delay);
                }
            }
        });
    }
}
