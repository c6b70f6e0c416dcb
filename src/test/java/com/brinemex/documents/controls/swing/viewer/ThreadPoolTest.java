/*
 * Drives a two-worker ThreadPool. Queued RunnableTarget tasks run while requests are being
 * processed. stopRunningWorkers makes a running task's continueTaskExecution turn false, so the
 * task can leave its loop. After processRequests(false), a newly submitted task does not run. The
 * counter done shows which tasks ran, and the latches keep each step waiting, with a 5-second
 * limit, until the workers have acted.
 */
package com.brinemex.documents.controls.swing.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.Test;

class ThreadPoolTest {

    @Test
    void runsRenderTasksAndStopsARunningOne() throws Exception {
        ThreadPool pool = new ThreadPool(2);
        pool.processRequests(true);

        AtomicInteger done = new AtomicInteger();
        CountDownLatch three = new CountDownLatch(3);
        for (int i = 0; i < 3; i++) {
            pool.execute(new RunnableTarget() {
                public void run() {
                    done.incrementAndGet();
                    three.countDown();
                }
            });
        }
        assertTrue(three.await(5, TimeUnit.SECONDS));

        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch stopped = new CountDownLatch(1);
        pool.execute(new RunnableTarget() {
            public void run() {
                started.countDown();
                // The task polls continueTaskExecution and yields between polls, so it ends only
                // once the pool clears that flag.
                while (continueTaskExecution())
                    Thread.yield();
                stopped.countDown();
            }
        });
        assertTrue(started.await(5, TimeUnit.SECONDS));
        pool.stopRunningWorkers();
        assertTrue(stopped.await(5, TimeUnit.SECONDS));

        pool.processRequests(false);
        pool.execute(new RunnableTarget() {
            public void run() {
                done.incrementAndGet();
            }
        });
        // The 200 ms sleep gives a worker time to pick the task up, so done staying at 3 shows the
        // pool held it back.
        Thread.sleep(200);
        assertEquals(3, done.get());
        // Ends the workers so that no pool threads outlive the test.
        pool.stopAllWorkers();
    }
}
