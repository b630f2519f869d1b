/*
 * Checks that the first initialize sends the service-start intent and a config request. A second
 * initialize on a started SDK sends no request and starts no service.
 */
package com.mivalor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.hashmix.mivalor.network.PromotionRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MivaLorSdkTest {
    @Test
    public void initializeStartsTheSdkOnce() throws Exception {
        Host.resetSdk();
        try (PromotionServer server = Host.serve("{\"isOpen\":1,\"timeLimit\":10}")) {
            Host.HostActivity activity = Host.launch().get();
            Intent intent = shadowOf(Host.app()).peekNextStartedService();
            assertEquals(MivaLorService.class.getName(), intent.getComponent().getClassName());
            assertEquals("ONEUP", intent.getStringExtra("time_promotion_start"));
            Host.startService();
            Host.awaitRequests();
            assertNotNull(PromotionRequest.getInstance().getConfig());
            // One request from initialize, one from the service's start command.
            assertEquals(2, server.requests().size());
            // The single worker sends requests in posting order, so get(0) is the one posted
            // during initialize, before the service started.
            assertTrue(server.requests().get(0).contains("sdkType=timepm"));

            // Same activity and no resetSdk in between, so the SDK still counts as started.
            MivaLorSdk.initialize(activity);
            Host.awaitRequests();
            assertEquals(2, server.requests().size());
            // getNextStartedService consumes the intent it returns, and startService already took
            // the first one, so null means no second start.
            assertNull(shadowOf(Host.app()).getNextStartedService());
        }
    }
}
