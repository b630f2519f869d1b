package com.mivalor.app;

import android.util.Log;

/**
 * All messages share the "MivaLor" tag: info for triggers, debug for skips and poll detail.
 */
final class MivaLorLog {
    private static final String TAG = "MivaLor";

    static void logInfo(String message) {
        Log.i(TAG, message);
    }

    static void logDebug(String message) {
        Log.d(TAG, message);
    }
}
