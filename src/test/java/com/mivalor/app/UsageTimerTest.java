/*
 * Drives UsageTimer directly with two plain activities, without starting the SDK. It uses the main
 * looper's clock, which SystemClock.elapsedRealtime follows under Robolectric.
 */
package com.mivalor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UsageTimerTest {
    @Test
    public void countsOnlyResumedTimeAndKeepsTheTotal() {
        UsageTimer timer = UsageTimer.getInstance();
        timer.init(Host.app());
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // Both activities are resumed for one 5 s step and only the second for the next, so 10 s
        // is counted. The two steps after the last pause add nothing.
        Host.poll(1);
        // The time runs until the last resumed activity pauses.
        first.pause();
        Host.poll(1);
        second.pause();
        Host.poll(2);
        long total = timer.getAccumulatedTime();
        assertEquals(10_000, total, 500);
        // A new start reads the total back.
        timer.init(Host.app());
        assertEquals(total, timer.getAccumulatedTime());
        // The 10 s limit is 10000 ms, and the roughly 10000 ms total reaches it; 11 s is 11000 ms
        // and is not reached.
        assertTrue(timer.isLimitReached(10));
        assertFalse(timer.isLimitReached(11));
    }

    @Test
    public void formatsHoursMinutesSeconds() {
        // 3723999 ms truncates to 3723 s, which is 1 h, 2 min and 3 s; the leftover 999 ms is
        // dropped.
        assertEquals("01:02:03", UsageTimer.formatDuration(3_723_999));
    }
}
