/*
 * Keeps at most one promotion dialog app-wide in static fields, with a weak reference to the
 * activity that shows it. show() closes any earlier dialog, builds and shows the new one, and only
 * then attaches the button listener, because AlertDialog creates its buttons during show().
 * isShowing() tells a caller whether the current dialog belongs to a given activity.
 */
package com.hashmix.mivalor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.hashmix.mivalor.bean.PromotionConfig;
import com.hashmix.network.PmRequest;

import java.lang.ref.WeakReference;

/**
 * The promotion dialog. It cannot be cancelled; its button fetches and opens the download link and
 * leaves the dialog up, which closes through dismiss() once the install completes.
 */
public final class PromotionDialog {
    private static AlertDialog sDialog;
    private static WeakReference<Activity> sActivity;

    private PromotionDialog() {}

    public static boolean show(Activity activity, PromotionConfig config) {
        // The check comes before dismiss(), so a refused call leaves any current dialog untouched
        // and reports false.
        if (activity == null || activity.isFinishing()) return false;
        dismiss();
        sDialog = new AlertDialog.Builder(activity)
                .setTitle("推荐应用")
                .setMessage("试用时间已到，安装推荐应用继续使用")
                .setCancelable(false)
                .setPositiveButton("立即安装", null)
                .show();
        sDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(v -> PmRequest.getIns().postRequest());
        sActivity = new WeakReference<>(activity);
        return true;
    }

    public static void dismiss() {
        if (sDialog != null && sDialog.isShowing()) {
            sDialog.dismiss();
        }
        sDialog = null;
        sActivity = null;
    }

    public static boolean isShowing(Activity activity) {
        // Compares by identity. A dialog on another activity, or one whose activity has been
        // collected so that get() gives null, gives false.
        return sDialog != null && sDialog.isShowing() && sActivity.get() == activity;
    }
}
