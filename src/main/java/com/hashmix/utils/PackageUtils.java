/*
 * Looks each package up with PackageManager.getPackageInfo, which throws NameNotFoundException for
 * a package that is not installed.
 */
package com.hashmix.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public final class PackageUtils {
    private PackageUtils() {}

    /**
     * packageNames is one package name or several separated by commas; true when any is installed.
     */
    public static boolean isInstalled(Context context, String packageNames) {
        if (TextUtils.isEmpty(packageNames)) return false;
        PackageManager pm = context.getPackageManager();
        // For example, "a.b, ,c.d" splits into "a.b", " " and "c.d". The blank entry is skipped
        // after trim, and the loop returns at the first installed name.
        for (String name : packageNames.split(",")) {
            name = name.trim();
            if (name.isEmpty()) continue;
            try {
                pm.getPackageInfo(name, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // Not installed: try the next name.
            }
        }
        return false;
    }
}
