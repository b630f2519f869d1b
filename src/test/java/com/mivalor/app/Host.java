/*
 * Test helpers that every Robolectric test here shares. serve() starts the local promotion server
 * and points the mivalor.server property at it. launch() brings up HostActivity, whose onCreate
 * calls MivaLorSdk.initialize. The other helpers drive the background worker, the main looper's
 * clock and the package manager, and they run main-thread work explicitly through idle and
 * idleFor.
 */
package com.mivalor.app;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.hashmix.mivalor.network.PromotionRequest;
import com.hashmix.mivalor.ui.PromotionDialog;
import com.hashmix.utils.BackgroundTasks;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The host app's part under Robolectric: an activity that starts the SDK, and what Android does
 * around it.
 */
final class Host {
    public static class HostActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Every launch calls initialize. MivaLorSdkTest shows that a second call on an already
            // started SDK sends no request and starts no service.
            MivaLorSdk.initialize(this);
        }
    }

    private Host() {}

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the stand-in with this JSON and points the SDK's server setting at it. */
    static PromotionServer serve(String json) throws Exception {
        // The file is written only once, and the server reads it again for each request.
        Path file = Files.createTempFile("promotion", ".json");
        Files.write(file, json.getBytes(UTF_8));
        return serve(file);
    }

    static PromotionServer serve(Path file) throws Exception {
        // Port 0 lets the system choose a free port. DefaultConfig.create() reads the property
        // each time it runs, so any config built after this call points at this server.
        PromotionServer server = new PromotionServer(file, 0);
        System.setProperty("mivalor.server", server.url());
        return server;
    }

    /** Robolectric keeps static state from test to test: forget the last test's start. */
    static void resetSdk() {
        // Only these three fields are cleared. Callbacks registered by an earlier test, for
        // example, stay registered.
        ReflectionHelpers.setStaticField(MivaLorSdk.class, "sInitialized", false);
        // Set through reflection because PromotionRequest offers no setter for it.
        ReflectionHelpers.setField(PromotionRequest.getInstance(), "config", null);
        ReflectionHelpers.setStaticField(PromotionDialog.class, "sDialog", null);
    }

    /** Creates and resumes a host activity, and puts it on top of the running tasks. */
    static ActivityController<HostActivity> launch() {
        // setup() takes the activity through create, start and resume, so initialize has run when
        // this returns.
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = controller.get().getComponentName();
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        // Robolectric's ActivityManager reports only the tasks set here, so the new activity
        // becomes the top of the single running task.
        shadowOf(am).setTasks(Collections.singletonList(task));
        return controller;
    }

    /** Creates and starts the service from the intent that the SDK sent. */
    static MivaLorService startService() {
        // Takes the oldest service start that has not been consumed yet, so repeated calls handle
        // the starts in order.
        Intent intent = shadowOf(app()).getNextStartedService();
        return Robolectric.buildService(MivaLorService.class, intent).create().startCommand(0, 1).get();
    }

    /** Waits for the requests handed to the worker, then runs what they posted to the main thread. */
    static void awaitRequests() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The worker is single-threaded and runs tasks in order, so this latch task runs only
        // after every request posted before it, including its network call. If the worker was
        // never started, the task just waits, and await gives up after 10 s without failing.
        BackgroundTasks.post(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        // Then runs the onResponse calls that those requests posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the clock run in 5 s steps. */
    static void poll(int steps) {
        for (int i = 0; i < steps; i++) {
            // Moves the main looper's clock ahead and runs everything due in that window.
            // SystemClock.elapsedRealtime moves with it, as UsageTimerTest relies on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
    }

    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // After this, getPackageInfo for the name succeeds, which is what PackageUtils.isInstalled
        // checks.
        shadowOf(app().getPackageManager()).installPackage(info);
    }
}
