/*
 * Counts foreground time from activity lifecycle callbacks. A counter tracks resumes and pauses
 * across all activities, so the clock starts at the first resume and stops at the last pause, and
 * moving between two activities does not break the stretch. The stored total grows only at that
 * last pause, and readers add the open stretch on top. elapsedRealtime is used, so wall-clock
 * changes do not matter. The methods that touch the count lock the instance.
 */
package com.mivalor.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.Locale;

/**
 * Adds up the time in which one or more of the host's activities are resumed. The total is kept in
 * SharedPreferences each time the host leaves the foreground, so a new process goes on from it.
 */
public final class UsageTimer implements Application.ActivityLifecycleCallbacks {
    private static final String PREFS_NAME = "mivalor_usage";
    private static final String KEY_ACCUMULATED = "accumulated_millis";
    private static final UsageTimer INSTANCE = new UsageTimer();

    private SharedPreferences prefs;
    /**
     * The number of activities between resume and pause; a stretch is open while it is above zero.
     */
    private int resumedCount;
    /**
     * The elapsedRealtime value at the resume that took the count from 0 to 1; it means something
     * only while resumedCount is above 0.
     */
    private long resumedSince;

    private UsageTimer() {}

    public static UsageTimer getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Starts with nothing counted as resumed. A stretch that was still open when an earlier
        // process ended was never written, so its time is lost.
        resumedCount = 0;
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }

    /** The kept total plus the running stretch, in milliseconds. */
    public synchronized long getAccumulatedTime() {
        long total = prefs.getLong(KEY_ACCUMULATED, 0);
        // For example, a stored total of 4000 ms, a resume at 100000 and a current time of 103000
        // give 7000 ms.
        return resumedCount > 0 ? total + SystemClock.elapsedRealtime() - resumedSince : total;
    }

    /** The limit is in seconds. */
    public boolean isLimitReached(long limitSeconds) {
        // For example, 10 s becomes 10000 ms, and exactly 10000 ms counts as reached.
        return getAccumulatedTime() >= limitSeconds * 1000L;
    }

    /** HH:MM:SS */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        // 3723999 ms truncates to 3723 s and gives 01:02:03. Hours do not wrap at 24.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        if (resumedCount++ == 0) {
            resumedSince = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public synchronized void onActivityPaused(Activity activity) {
        // The > 0 guard ignores a pause that has no matching resume, such as one for an activity
        // resumed before init() registered this listener.
        if (resumedCount > 0 && --resumedCount == 0) {
            long total = prefs.getLong(KEY_ACCUMULATED, 0) + SystemClock.elapsedRealtime() - resumedSince;
            // SharedPreferences.apply() writes to disk later but updates the in-memory value at
            // once, so getAccumulatedTime sees the new total straight away.
            prefs.edit().putLong(KEY_ACCUMULATED, total).apply();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
