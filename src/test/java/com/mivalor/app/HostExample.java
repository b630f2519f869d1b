/*
 * Runs the whole flow once and prints each step. Before each step, print() flushes the log lines
 * under the MivaLor tag that appeared since its last call, so the SDK's own logs appear next to
 * the step that caused them.
 */
package com.mivalor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.hashmix.mivalor.network.PromotionRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Paths;
import java.util.List;

/**
 * The start: a host app under Robolectric that calls MivaLorSdk.initialize, with the promotion
 * server's stand-in serving stubs/promotion.json. Run it with: mvn -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    private int printedLogs;

    @Test
    public void run() throws Exception {
        try (PromotionServer server = Host.serve(Paths.get("stubs/promotion.json"))) {
            Host.launch();
            print("host activity created, MivaLorSdk.initialize called; promotion server stand-in at " + server.url());
            Host.startService();
            Host.awaitRequests();
            AlertDialog dialog = null;
            // Polls one 5 s step at a time for up to 60 s and stops as soon as any alert dialog
            // exists. How many steps it takes depends on the timeLimit in the served file.
            for (int second = 5; dialog == null && second <= 60; second += 5) {
                Host.poll(1);
                dialog = ShadowAlertDialog.getLatestAlertDialog();
                print(second + " s: dialog " + (dialog != null && dialog.isShowing() ? "showing" : "not shown"));
            }
            // The click posts a PmRequest to the worker, so awaitRequests must run before the
            // started activity can be seen.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.awaitRequests();
            Intent opened = shadowOf(Host.app()).getNextStartedActivity();
            print("install button tapped, opened " + opened.getAction() + " " + opened.getData());
            // Installs the whole packageNames string as a single package name, which matches only
            // when the config holds exactly one name.
            Host.install(PromotionRequest.getInstance().getConfig().getPackageNames());
            Host.poll(1);
            print("promoted app installed, after one more poll: dialog " + (dialog.isShowing() ? "showing" : "closed"));
        }
    }

    private void print(String step) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MivaLor");
        // Continues from printedLogs, so each log line is printed only once across calls.
        for (; printedLogs < logs.size(); printedLogs++) {
            System.out.println("  log: " + logs.get(printedLogs).msg);
        }
        System.out.println(step);
    }
}
