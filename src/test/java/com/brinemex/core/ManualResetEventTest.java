/*
 * Checks that waitOne blocks until set, keeps returning while the event stays set, and blocks
 * again after reset.
 */
package com.brinemex.core;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ManualResetEventTest {

    @Test
    void waitersBlockUntilSetAndAgainAfterReset() throws Exception {
        ManualResetEvent event = new ManualResetEvent(false);
        Thread waiter = new Thread(() -> {
            try {
                event.waitOne();
            } catch (InterruptedException e) {
                // ends the thread
            }
        });
        waiter.start();
        waiter.join(200);
        // The join times out after 200 ms with the thread still alive, which shows it is still
        // blocked in waitOne.
        assertTrue(waiter.isAlive());

        event.set();
        waiter.join(2000);
        assertFalse(waiter.isAlive());
        // The event stays signalled after releasing the waiter, so this call on the test thread
        // returns at once.
        event.waitOne();

        event.reset();
        Thread second = new Thread(() -> {
            try {
                event.waitOne();
            } catch (InterruptedException e) {
                // ends the thread
            }
        });
        second.start();
        second.join(200);
        assertTrue(second.isAlive());
        // The interrupt lets the still-blocked thread end through its catch block, and the join
        // waits for that.
        second.interrupt();
        second.join(2000);
    }
}
