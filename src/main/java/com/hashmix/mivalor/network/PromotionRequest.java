/*
 * Holds the single shared promotion request. RequestBase calls onResponse on the main thread, and
 * it replaces the whole config there. The volatile field lets other threads read the latest config
 * without locking.
 */
package com.hashmix.mivalor.network;

import com.hashmix.mivalor.bean.PromotionConfig;
import com.hashmix.network.RequestBase;

import org.json.JSONObject;

/**
 * Fetches the promotion config; getConfig() is null until the server has answered.
 */
public class PromotionRequest extends RequestBase {
    private static final PromotionRequest INSTANCE = new PromotionRequest();

    private volatile PromotionConfig config;

    private PromotionRequest() {}

    public static PromotionRequest getInstance() {
        return INSTANCE;
    }

    public PromotionConfig getConfig() {
        return config;
    }

    @Override
    protected void onResponse(JSONObject json) {
        config = new PromotionConfig(json);
    }
}
