/*
 * Holds the registry that InstallNotifier walks. The copy-on-write list allows registration during
 * a notification loop, and a callback added twice is called twice.
 */
package com.hashmix.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The callbacks that hear of an install completion through InstallNotifier.
 */
public final class Callbacks {
    public interface Callback {
        void onInstallComplete();
    }

    static final List<Callback> CALLBACKS = new CopyOnWriteArrayList<>();

    private Callbacks() {}

    public static void register(Callback callback) {
        CALLBACKS.add(callback);
    }
}
