/*
 * Only writes one info line to the log. It takes effect only once it is passed to
 * Callbacks.register.
 */
package com.hashmix.utils;

import android.util.Log;

/**
 * Logs an install completion under the SDK's tag.
 */
public class DefaultCallback implements Callbacks.Callback {
    @Override
    public void onInstallComplete() {
        Log.i("MivaLor", "推广应用已安装");
    }
}
