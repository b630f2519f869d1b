package com.mivalor.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.hashmix.mivalor.bean.PromotionConfig;
import com.hashmix.mivalor.network.PromotionRequest;
import com.hashmix.mivalor.ui.PromotionDialog;
import com.hashmix.utils.InstallNotifier;
import com.hashmix.utils.InstallState;
import com.hashmix.utils.PackageUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Background service that polls every DELAY_MILLIS and shows the promotion dialog over an activity
 * of the host app once the config allows it. Lifecycle callbacks track activities so the dialog
 * always has a window to attach to.
 */
public class MivaLorService extends Service implements Runnable {

    private static final String START_SERVICE = "time_promotion_start";
    private static final int DELAY_MILLIS = 5 * 1000;
    /**
     * Static so an activity passed to start() is still there when onCreate and onStart read it.
     * Weak so the service never keeps that activity alive.
     */
    private static WeakReference<Activity> sCapturedActivity;

    private final Handler pollHandler = new Handler();
    private PromotionConfig pendingPromotion;
    private boolean promotionShown;
    private final ArrayList<Activity> trackedActivities = new ArrayList<>();
    private WeakReference<Activity> currentActivityRef;
    private int resumedCount;

    /**
     * Only a non-finishing Activity is captured. An application or service context leaves the
     * previous capture in place.
     */
    private static void captureActivityFromContext(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                sCapturedActivity = new WeakReference<Activity>(activity);
            }
        }
    }

    /**
     * The pending promotion is cleared only when the dialog reports it was shown, so a failed show
     * is tried again on the next resume.
     */
    private void showPendingPromotion(Activity activity) {
        if (pendingPromotion == null || activity == null || activity.isFinishing()) return;
        if (isExcludedActivity(activity.getClass().getName())) return;
        if (PromotionDialog.show(activity, pendingPromotion)) pendingPromotion = null;
    }

    // Looks up a resumed activity through the internal records of ActivityThread.
    private Activity findActivityByReflection() {
        // Any failure here (missing field, changed record layout, bad cast) is caught and yields
        // null, so findTopActivity falls through to its last source.
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);

            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Object activities = activitiesField.get(activityThread);

            for (Object activityRecord : ((Map) activities).values()) {
                Class<?> activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                // Paused records are skipped so only a resumed activity is returned.
                if (pausedField.getBoolean(activityRecord)) continue;

                Field activityField = activityRecordClass.getDeclaredField("activity");
                activityField.setAccessible(true);
                Activity activity = (Activity) activityField.get(activityRecord);
                if (activity != null && !activity.isFinishing()) {
                    if (!isExcludedActivity(activity.getClass().getName())) {
                        return activity;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lookup order: the last resumed activity, then tracked activities newest first, then the
     * ActivityThread records, then the activity captured in start(). Returns null when none is
     * alive.
     */
    private Activity findTopActivity() {
        if (currentActivityRef != null) {
            Activity activity = currentActivityRef.get();
            if (activity != null && !activity.isFinishing() && !isExcludedActivity(activity.getClass().getName())) {
                return activity;
            }
        }
        for (int i = trackedActivities.size() - 1; i >= 0; i--) {
            Activity activity = trackedActivities.get(i);
            if (activity != null && !activity.isFinishing() && !isExcludedActivity(activity.getClass().getName())) {
                return activity;
            }
        }
        Activity reflectActivity = findActivityByReflection();
        if (reflectActivity != null) {
            // Caches the reflected hit so the next lookup succeeds on the first, cheaper check.
            currentActivityRef = new WeakReference<Activity>(reflectActivity);
            return reflectActivity;
        }
        if (sCapturedActivity != null) {
            Activity activity = sCapturedActivity.get();
            if (activity != null && !activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Copies the activity captured in start() into the per-instance tracking. The contains() check
     * keeps the list free of duplicates.
     */
    private void captureCurrentActivity() {
        if (sCapturedActivity == null) return;
        Activity activity = sCapturedActivity.get();
        if (activity != null && !activity.isFinishing()) {
            currentActivityRef = new WeakReference<Activity>(activity);
            if (!trackedActivities.contains(activity)) {
                trackedActivities.add(activity);
            }
        }
    }

    /**
     * Order matters. A closed switch or an installed target package suppresses the dialog before
     * either trigger is checked. An installed trigger package shows it regardless of usage time;
     * otherwise accumulated usage must reach the limit.
     */
    private boolean shouldShowPromotion(PromotionConfig config) {
        if (config == null) {
            MivaLorLog.logDebug("跳过弹窗: 配置为空");
            return false;
        }

        if (!config.isOpen()) {
            MivaLorLog.logDebug("跳过弹窗: 开关关闭 isOpen=" + config.getIsOpen());
            return false;
        }

        if (!TextUtils.isEmpty(config.getPackageNames())
                && PackageUtils.isInstalled(
                        getApplicationContext(),
                        config.getPackageNames())) {
            MivaLorLog.logDebug("跳过弹窗: PM 已安装 packageNames=" + config.getPackageNames());
            return false;
        }

        if (!TextUtils.isEmpty(config.getTriggerPackageNames())
                && PackageUtils.isInstalled(
                        getApplicationContext(),
                        config.getTriggerPackageNames())) {
            return true;
        }

        long timeLimitSeconds = config.getTimeLimit(getApplicationContext());
        if (UsageTimer.getInstance().isLimitReached(timeLimitSeconds)) {
            return true;
        }
        return false;
    }

    /**
     * promotionShown limits the dialog to one showing until an install completion resets the flag.
     */
    private boolean shouldTriggerPromotion(PromotionConfig config) {
        if (promotionShown) {
            MivaLorLog.logDebug("跳过弹窗: 本次已展示");
            return false;
        }
        if (!shouldShowPromotion(config)) {
            return false;
        }
        MivaLorLog.logDebug("触发弹窗: 满足展示条件");
        return true;
    }

    /**
     * With no activity available, the config is parked in pendingPromotion and promotionShown is
     * still set. The poll therefore stops retriggering, and the next resumed activity shows it
     * instead.
     */
    private void showPromotion(PromotionConfig config) {
        if (config == null) return;
        Activity activity = findTopActivity();
        if (activity != null) {
            if (PromotionDialog.show(activity, config)) {
                promotionShown = true;
                pendingPromotion = null;
            }
        } else {
            pendingPromotion = config;
            promotionShown = true;
            MivaLorLog.logDebug("暂无可用 Activity，挂起推广弹窗");
        }
    }

    /**
     * The caller is captured first so the service can find an activity before any lifecycle
     * callback fires. The non-empty extra makes onStart post a config request.
     */
    public static void start(Context context) {
        captureActivityFromContext(context);
        Intent intent = new Intent(context, MivaLorService.class);
        intent.putExtra(START_SERVICE, "ONEUP");
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // First poll after 5 s. run() reposts itself each time, giving a fixed 5 s cycle.
        pollHandler.postDelayed(this, DELAY_MILLIS);
        resumedCount = 1;
        // Paired with the unregister in onDestroy.
        getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        captureCurrentActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pollHandler.removeCallbacks(this);
        getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Runs on every start command, so each start() call refreshes the current activity.
        captureCurrentActivity();
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra(START_SERVICE)))
            PromotionRequest.getInstance().postRequest();
    }

    @Override
    public void run() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Only the front task's top component is read. A null or empty list leaves both names
        // empty, which fails the package check below.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        String curClassName = "";
        String curPkgName = "";
        if (list != null && !list.isEmpty()) {
            ActivityManager.RunningTaskInfo task = list.get(0);
            ComponentName topActivity = task.topActivity;
            if (topActivity != null) {
                curClassName = topActivity.getClassName();
                curPkgName = topActivity.getPackageName();
            }
        }
        // Acts only while one of the host app's own activities is on top and the resumed count is
        // above zero.
        if (resumedCount > 0 && getPackageName().equals(curPkgName) && !isExcludedActivity(curClassName)) {
            PromotionConfig config = PromotionRequest.getInstance().getConfig();
            logPollStatus(config);
            if (shouldTriggerPromotion(config)) {
                MivaLorLog.logInfo("触发试用到期弹窗");
                showPromotion(config);
            } else if (promotionShown && InstallState.isInstallComplete(this)) {
                MivaLorLog.logInfo("install complete on poll, close promotion dialog");
                InstallNotifier.onInstallComplete();
                PromotionDialog.dismiss();
                promotionShown = false;
                pendingPromotion = null;
            }
        }
        // Reposted whether or not this poll did anything.
        pollHandler.postDelayed(this, DELAY_MILLIS);
    }

    private void logPollStatus(PromotionConfig config) {
        if (config == null) {
            MivaLorLog.logDebug("轮询: 配置未就绪");
            return;
        }

        long timeLimitSeconds = config.getTimeLimit(getApplicationContext());
        long accumulatedElapsed = UsageTimer.getInstance().getAccumulatedTime();

        String msg = "轮询: isOpen=" + config.getIsOpen()
                + ", 累计=" + UsageTimer.formatDuration(accumulatedElapsed)
                + ", 上限=" + UsageTimer.formatDuration(timeLimitSeconds * 1000L)
                + ", 已弹窗=" + promotionShown;
        MivaLorLog.logDebug(msg);
    }

    private boolean isExcludedActivity(String className) {
        return false;
    }

    /**
     * Keeps trackedActivities and currentActivityRef in step with the host app, and reacts to each
     * resume.
     */
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (!trackedActivities.contains(activity)) {
                trackedActivities.add(activity);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Removal on destroy keeps finished activities out of the list.
            trackedActivities.remove(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Raised on resume and lowered on pause. run() treats a value above zero as
            // foreground.
            resumedCount--;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            resumedCount++;
            if (!trackedActivities.contains(activity)) {
                trackedActivities.add(activity);
            }
            currentActivityRef = new WeakReference<Activity>(activity);

            if (isExcludedActivity(activity.getClass().getName())) return;

            // Install completion takes priority on resume: the dialog closes and no pending
            // promotion is shown.
            if (InstallState.isInstallComplete(activity)) {
                MivaLorLog.logInfo("install complete on resume, close promotion dialog");
                InstallNotifier.onInstallComplete();
                PromotionDialog.dismiss();
                promotionShown = false;
                pendingPromotion = null;
            } else if (pendingPromotion != null) {
                showPendingPromotion(activity);
            } else if (promotionShown) {
                PromotionConfig config = PromotionRequest.getInstance().getConfig();
                if (shouldShowPromotion(config) && !PromotionDialog.isShowing(activity)) {
                    MivaLorLog.logInfo("宿主回到前台，恢复推广弹窗");
                    showPromotion(config);
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }
    };

    /**
     * XORs with a constant, ORs two shifts of the result, then adds the token length and a
     * constant. All arithmetic wraps in int. The token is a 7-char prefix plus v in decimal (1 to
     * 11 chars), so it adds 8 to 18.
     */
    private static int scrambleTen(int p) {
        int v = p ^ 0xf3c920ae;
        v = (v << 1) | (v >>> 3);
        String token = "s109790" + v;
        v += token.length();
        return v + 167;
    }

    private static int scrambleOne(int p) {
        int v = p ^ 0x96c29add;
        v = (v << 2) | (v >>> 3);
        String token = "s54577" + v;
        v += token.length();
        return v + 538;
    }

    private static int scrambleTwo(int p) {
        int v = p ^ 0x55d6b964;
        v = (v << 1) | (v >>> 1);
        String token = "s519779" + v;
        v += token.length();
        return v + 258;
    }

    private static int scrambleThree(int p) {
        int v = p ^ 0xe7fe1887;
        v = (v << 3) | (v >>> 2);
        String token = "s657834" + v;
        v += token.length();
        return v + 86;
    }

    private static int scrambleFour(int p) {
        int v = p ^ 0x9fb88d4d;
        v = (v << 4) | (v >>> 2);
        String token = "s501381" + v;
        v += token.length();
        return v + 554;
    }

    private static int scrambleFive(int p) {
        int v = p ^ 0xc1fcb090;
        v = (v << 1) | (v >>> 1);
        String token = "s698538" + v;
        v += token.length();
        return v + 808;
    }

    private static int scrambleSix(int p) {
        int v = p ^ 0xc1474ed3;
        v = (v << 1) | (v >>> 1);
        String token = "s499099" + v;
        v += token.length();
        return v + 462;
    }

    private static int scrambleSeven(int p) {
        int v = p ^ 0xc670cf92;
        v = (v << 3) | (v >>> 3);
        String token = "s561473" + v;
        v += token.length();
        return v + 96;
    }

    private static int scrambleEight(int p) {
        int v = p ^ 0xd3dcec19;
        v = (v << 3) | (v >>> 1);
        String token = "s969648" + v;
        v += token.length();
        return v + 907;
    }

    private static int scrambleNine(int p) {
        int v = p ^ 0x338db94f;
        v = (v << 3) | (v >>> 3);
        String token = "s271099" + v;
        v += token.length();
        return v + 655;
    }

    private static int scrambleSeed1 = -1793327018;
    private static int scrambleSeed2 = 1658172604;
    private static long scrambleSeedLong = -4131020809435118683L;
    private static int scrambleSeed4 = 818142698;
    private static String scrambleTag = "v996885";
}
