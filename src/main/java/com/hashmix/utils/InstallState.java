/*
 * Checks the latest fetched config's promoted package names against the installed packages. Before
 * any config has arrived, or when the names are empty, it answers false.
 */
package com.hashmix.utils;

import android.content.Context;

import com.hashmix.mivalor.bean.PromotionConfig;
import com.hashmix.mivalor.network.PromotionRequest;

/**
 * The install is complete when a package named in the current config's packageNames is installed.
 */
public final class InstallState {
    private InstallState() {}

    public static boolean isInstallComplete(Context context) {
        PromotionConfig config = PromotionRequest.getInstance().getConfig();
        return config != null && PackageUtils.isInstalled(context, config.getPackageNames());
    }
}
