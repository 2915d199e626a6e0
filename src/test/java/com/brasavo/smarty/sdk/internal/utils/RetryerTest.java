/*
 * Exercises Retryer on Robolectric's main looper, with 1000 and 200 as the delay and its allowed
 * deviation. Each run only records its completion handler, so the test decides when a run finishes
 * and then advances looper time to see whether the next run fires.
 */
package com.brasavo.smarty.sdk.internal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RetryerTest {
    private final List<Retryer.Action.CompletionHandler> runs = new ArrayList<>();
    private Retryer retryer;

    @Before
    public void setUp() {
        retryer = new Retryer("test", 1000, 200, new EventLoop.Handler(Looper.getMainLooper()), runs::add);
    }

    private void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void runsOnceAtEnablingThenAgainAfterTheDelayWithinDeviation() {
        retryer.setEnabled(true);
        idleFor(0);
        assertEquals(1, runs.size());
        // enabling again while a run is going starts no second one
        retryer.setEnabled(false);
        retryer.setEnabled(true);
        idleFor(5000);
        assertEquals(1, runs.size());

        runs.get(0).onFinish();
        // 799 ms is just under the earliest retry at 1000 - 200 = 800 ms. A further 401 ms reaches
        // 1200, the latest, so exactly one more run must have started by then.
        idleFor(799);
        assertEquals(1, runs.size());
        idleFor(401);
        assertEquals(2, runs.size());
    }

    @Test
    public void disablingStopsTheNextRuns() {
        retryer.setEnabled(true);
        idleFor(0);
        retryer.setEnabled(false);
        assertFalse(retryer.isEnabled());
        runs.get(0).onFinish();
        idleFor(5000);
        assertEquals(1, runs.size());

        retryer.setEnabled(true);
        idleFor(0);
        runs.get(1).onFinish();
        // Disabling after the run finished, while its delay is still pending, stops the retry from
        // firing.
        retryer.setEnabled(false);
        idleFor(5000);
        assertEquals(2, runs.size());
    }
}
