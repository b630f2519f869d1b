/*
 * The system property is read on every create() call, so a property set later, as the tests'
 * Host.serve does, changes the next config. When the property is unset, the fixed default address
 * is used.
 */
package com.hashmix.utils;

/**
 * Builds the default settings. The server address comes from the system property mivalor.server.
 */
public final class DefaultConfig {
    private static final String SERVER_PROPERTY = "mivalor.server";
    private static final String DEFAULT_SERVER = "http://localhost:8080/";

    private DefaultConfig() {}

    public static SdkConfig create() {
        return new SdkConfig(System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER));
    }
}
