/*
 * Checks that HashMixerA.mixOne maps 0 to one fixed value, the result of the steps written out in
 * the test's own comment.
 */
package com.mivalor.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HashMixerTest {
    @Test
    public void mixOneFollowsItsDocumentedSteps() {
        // 0 ^ 0x7089e415; (v << 4) | (v >>> 1) = 0x38def35a = 954135386;
        // "s197982954135386" has 16 chars; 954135386 + 16 + 179.
        assertEquals(954135581, HashMixerA.mixOne(0));
    }
}
