/*
 * Drives MivaLorService's polling with the main looper's clock. Each test serves a config,
 * launches a host, starts the service and waits for the fetch. It then advances time in 5 s steps
 * and checks the promotion dialog. Together the tests pin when the dialog shows (time limit
 * reached, trigger app present), when it does not (switch off, promoted app installed, service
 * destroyed, no live activity), and what the button and a finished install do.
 */
package com.mivalor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.hashmix.mivalor.ui.PromotionDialog;
import com.hashmix.utils.Callbacks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MivaLorServiceTest {
    private PromotionServer server;
    private ActivityController<Host.HostActivity> host;

    @Before
    public void setUp() {
        // Runs before each test, because static SDK state carries over between tests in a run.
        Host.resetSdk();
    }

    @After
    public void tearDown() {
        // Every test calls start(), so server is always set here; stopping it frees the port.
        server.close();
    }

    /** The SDK started by a host activity on top, with the service running and the config fetched. */
    private MivaLorService start(int isOpen, String triggerPackageNames, int timeLimit) throws Exception {
        // timeLimit is in seconds. For example, 10 needs two 5 s steps of resumed time, and 0
        // counts as reached at once because any total is at least 0.
        server = Host.serve("{\"isOpen\":" + isOpen + ",\"packageNames\":\"com.example.promoted\","
                + "\"triggerPackageNames\":\"" + triggerPackageNames + "\",\"timeLimit\":" + timeLimit
                + ",\"apkUrl\":\"https://example.com/promoted.apk\"}");
        host = Host.launch();
        // Starts after launch, so HostActivity is already resumed and set as the top task when the
        // service is created.
        MivaLorService service = Host.startService();
        Host.awaitRequests();
        return service;
    }

    private static AlertDialog dialog() {
        // Still returns a dismissed dialog, so tests check isShowing where that matters.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void closedSwitchShowsNothing() throws Exception {
        start(0, "", 0);
        Host.poll(2);
        assertNull(dialog());
    }

    @Test
    public void destroyedServiceStopsPolling() throws Exception {
        // onDestroy is called directly, right after the config arrives and before any clock step.
        start(1, "", 0).onDestroy();
        Host.poll(2);
        assertNull(dialog());
    }

    @Test
    public void installedPromotedAppShowsNothing() throws Exception {
        start(1, "", 0);
        Host.install("com.example.promoted");
        Host.poll(2);
        assertNull(dialog());
    }

    @Test
    public void installedTriggerAppShowsBeforeTheTimeLimit() throws Exception {
        // The space after the comma checks that names are trimmed. The 3600 s limit is far beyond
        // one 5 s step, so the dialog can come only from the trigger.
        start(1, "com.example.other, com.example.trigger", 3600);
        Host.install("com.example.trigger");
        Host.poll(1);
        assertTrue(PromotionDialog.isShowing(host.get()));
    }

    @Test
    public void timeLimitShowsTheDialogOnceAndBackInTheForegroundAgain() throws Exception {
        start(1, "", 10);
        // One step gives about 5 s of resumed time, under the 10 s limit; the second step brings
        // it to about 10 s.
        Host.poll(1);
        assertNull(dialog());
        Host.poll(1);
        AlertDialog shown = dialog();
        assertTrue(shown.isShowing());
        // This dismiss comes from outside the SDK, and the next three steps create no new dialog.
        shown.dismiss();
        Host.poll(3);
        assertSame(shown, dialog());

        host.pause().resume();
        assertTrue(PromotionDialog.isShowing(host.get()));
    }

    @Test
    public void withoutALiveActivityTheNextResumedOneShowsIt() throws Exception {
        start(1, "", 0);
        // After finish(), no live activity can host the dialog; the next activity that resumes
        // shows it.
        host.get().finish();
        Host.poll(1);
        assertNull(dialog());
        Host.HostActivity next = Host.launch().get();
        assertTrue(PromotionDialog.isShowing(next));
    }

    @Test
    public void installButtonOpensTheDownloadLink() throws Exception {
        start(1, "", 0);
        Host.poll(1);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's PmRequest runs on the worker, and waiting lets its onResponse start the view
        // intent.
        Host.awaitRequests();
        Intent opened = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/promoted.apk", opened.getDataString());
        assertTrue(server.requests().get(server.requests().size() - 1).contains("pm=true"));
    }

    @Test
    public void installCompleteClosesTheDialogOnTheNextPoll() throws Exception {
        start(1, "", 0);
        int[] told = {0};
        // Registered into the static list, so this callback stays for later tests in the same run.
        Callbacks.register(() -> told[0]++);
        Host.poll(1);
        Host.install("com.example.promoted");
        Host.poll(1);
        assertFalse(dialog().isShowing());
        // One step after the install gives exactly one notification.
        assertEquals(1, told[0]);
    }
}
