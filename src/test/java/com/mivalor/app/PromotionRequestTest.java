/*
 * Checks the config fetch end to end against the local server. The fields come back as sent, the
 * request carries the host's package name, and a refused connection or a non-JSON body leaves
 * getConfig() null with one warning logged each time.
 */
package com.mivalor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hashmix.mivalor.bean.PromotionConfig;
import com.hashmix.mivalor.network.PromotionRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PromotionRequestTest {
    @Before
    public void setUp() {
        Host.resetSdk();
    }

    @Test
    public void fetchesTheConfigFromTheServer() throws Exception {
        try (PromotionServer server = Host.serve("{\"isOpen\":1,\"packageNames\":\"a.b\","
                + "\"triggerPackageNames\":\"c.d,e.f\",\"timeLimit\":600}")) {
            Host.launch();
            // The request comes from launch() alone, through initialize; no service is started in
            // this test.
            Host.awaitRequests();
            PromotionConfig config = PromotionRequest.getInstance().getConfig();
            assertTrue(config.isOpen());
            assertEquals("a.b", config.getPackageNames());
            assertEquals("c.d,e.f", config.getTriggerPackageNames());
            assertEquals(600, config.getTimeLimit(Host.app()));
            assertTrue(server.requests().get(0).contains("packageName=" + Host.app().getPackageName()));
        }
    }

    @Test
    public void unreachableServerOrBadBodyLeavesNoConfig() throws Exception {
        // Closing the server at once leaves the property pointing at a port with no listener, so
        // the request fails to connect.
        Host.serve("{}").close();
        Host.launch();
        Host.awaitRequests();
        assertNull(PromotionRequest.getInstance().getConfig());

        try (PromotionServer server = Host.serve("not json")) {
            // Reset again, or the second launch's initialize would send no request.
            Host.resetSdk();
            Host.launch();
            Host.awaitRequests();
            assertNull(PromotionRequest.getInstance().getConfig());
        }
        // One warning per failed request: RequestBase logs a connection failure and a JSON parse
        // failure the same way, under the same tag.
        assertEquals(2, ShadowLog.getLogsForTag("MivaLor").size());
    }
}
