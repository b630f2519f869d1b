/*
 * Stores only the application context, so the static field keeps no activity alive. get() gives
 * null until init() is called.
 */
package com.hashmix.utils;

import android.content.Context;

/**
 * Keeps the application context for the helpers that have none of their own.
 */
public final class ContextHolder {
    private static volatile Context sContext;

    private ContextHolder() {}

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context get() {
        return sContext;
    }
}
