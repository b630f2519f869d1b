/*
 * Parses the server's promotion answer into an immutable value. Each field is read with an opt
 * call, so a missing key gives 0 or an empty string instead of throwing. The rest of the SDK reads
 * the value only through the getters.
 */
package com.hashmix.mivalor.bean;

import android.content.Context;

import org.json.JSONObject;

/**
 * The promotion config as the server sends it. The package name fields hold one name or several
 * separated by commas; timeLimit is in seconds.
 */
public class PromotionConfig {
    private final int isOpen;
    private final String packageNames;
    private final String triggerPackageNames;
    private final long timeLimit;

    public PromotionConfig(JSONObject json) {
        isOpen = json.optInt("isOpen");
        packageNames = json.optString("packageNames");
        triggerPackageNames = json.optString("triggerPackageNames");
        timeLimit = json.optLong("timeLimit");
    }

    public boolean isOpen() {
        // Only exactly 1 counts as open; 0, a missing key or any other number means closed.
        return isOpen == 1;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public String getPackageNames() {
        return packageNames;
    }

    public String getTriggerPackageNames() {
        return triggerPackageNames;
    }

    public long getTimeLimit(Context context) {
        return timeLimit;
    }
}
