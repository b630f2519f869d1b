/*
 * Holds a single immutable setting. current() gives null until apply() is called. A later apply()
 * affects only requests whose URL is built after it.
 */
package com.hashmix.utils;

/**
 * The SDK's settings. apply() makes one current; the requests read the server address from it.
 */
public final class SdkConfig {
    private static volatile SdkConfig sCurrent;

    private final String serverUrl;

    public SdkConfig(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public static void apply(SdkConfig config) {
        sCurrent = config;
    }

    public static SdkConfig current() {
        return sCurrent;
    }

    public String getServerUrl() {
        return serverUrl;
    }
}
