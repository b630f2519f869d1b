/*
 * Calls every registered callback in registration order on the caller's thread. An exception from
 * one callback stops the rest.
 */
package com.hashmix.utils;

/**
 * Tells each registered callback that the promoted app is installed.
 */
public final class InstallNotifier {
    private InstallNotifier() {}

    public static void onInstallComplete() {
        for (Callbacks.Callback callback : Callbacks.CALLBACKS) {
            callback.onInstallComplete();
        }
    }
}
