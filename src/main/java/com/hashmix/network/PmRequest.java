/*
 * Requests the download link and opens it on the main thread with an ACTION_VIEW intent. The
 * intent is started from the application context, which needs FLAG_ACTIVITY_NEW_TASK outside an
 * activity. An answer without apkUrl does nothing.
 */
package com.hashmix.network;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.hashmix.utils.ContextHolder;

import org.json.JSONObject;

/**
 * Fetches the promoted app's download link and opens it.
 */
public class PmRequest extends RequestBase {
    private static final PmRequest INSTANCE = new PmRequest();

    private PmRequest() {}

    public static PmRequest getIns() {
        return INSTANCE;
    }

    @Override
    protected void onResponse(JSONObject json) {
        String apkUrl = json.optString("apkUrl");
        if (TextUtils.isEmpty(apkUrl)) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ContextHolder.get().startActivity(intent);
    }
}
