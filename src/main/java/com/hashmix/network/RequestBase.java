/*
 * Shared plumbing for every request. postRequest builds the URL on the calling thread from the
 * current SdkConfig and this instance's channel, sdkType and pm. It hands the blocking get() to
 * BackgroundTasks and posts the parsed JSON to the subclass's onResponse on the main looper. Each
 * subclass keeps one instance, so these settings last until they are changed. A request posted
 * before BackgroundTasks.start() waits in that queue.
 */
package com.hashmix.network;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.hashmix.utils.BackgroundTasks;
import com.hashmix.utils.ContextHolder;
import com.hashmix.utils.SdkConfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A GET to the server address with the host's package name, channel, sdkType and pm as query
 * parameters. The call runs on the BackgroundTasks worker; the JSON answer is handed to
 * onResponse on the main thread. A failed call or a body that is not JSON is logged and dropped.
 */
public abstract class RequestBase {
    private static final String TAG = "MivaLor";
    private static final int TIMEOUT_MILLIS = 10 * 1000;

    /**
     * Stays null until init() runs; postRequest then falls back to ContextHolder's application
     * context.
     */
    private Context context;
    /**
     * An empty value is still sent, as an empty query parameter.
     */
    private String channel = "";
    private String sdkType = "";
    private boolean pm;

    public void init(Context context, String channel) {
        this.context = context;
        this.channel = channel;
    }

    public void setPm(boolean pm) {
        this.pm = pm;
    }

    public void setSdkType(String sdkType) {
        this.sdkType = sdkType;
    }

    public void postRequest() {
        Context ctx = context != null ? context : ContextHolder.get();
        // The URL is fixed at this point, so a later change to channel, sdkType or pm does not
        // affect a request already queued.
        final String url = Uri.parse(SdkConfig.current().getServerUrl()).buildUpon()
                .appendQueryParameter("packageName", ctx.getPackageName())
                .appendQueryParameter("channel", channel)
                .appendQueryParameter("sdkType", sdkType)
                .appendQueryParameter("pm", String.valueOf(pm))
                .build().toString();
        BackgroundTasks.post(() -> {
            try {
                // The JSONObject constructor throws on a body that is not a JSON object. That
                // lands in the catch below just like a network error, so onResponse only ever gets
                // parsed JSON.
                final JSONObject json = new JSONObject(get(url));
                new Handler(Looper.getMainLooper()).post(() -> onResponse(json));
            } catch (Exception e) {
                Log.w(TAG, "请求失败 " + url + ": " + e);
            }
        });
    }

    protected abstract void onResponse(JSONObject json);

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        // getInputStream throws for HTTP error statuses, so only a successful answer is read.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8, whatever charset the server names.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Runs after the stream is closed, whether reading succeeded or threw.
            connection.disconnect();
        }
    }
}
