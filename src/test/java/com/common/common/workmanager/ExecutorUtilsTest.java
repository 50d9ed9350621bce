/*
 * Exercises ExecutorUtils' pools with real threads. It covers three cases: a bounded pool that
 * passes work to the cached pool once its threads and queue are full, a cached pool that still
 * runs a task when all 400 of its slots are busy, and monitoring that reports each NamedRunnable's
 * timing and failure to a callback set through configureMonitor. Tasks are held on a latch to fill
 * the pools, and the latch is released at the end so blocked threads do not carry over into later
 * tests.
 */
package com.common.common.workmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import threadmonitor.MonitorManager;

public class ExecutorUtilsTest {

    /**
     * Wraps a lambda in a NamedRunnable under the given name, which is the name the monitor
     * reports for the task.
     */
    private static NamedRunnable task(String name, Runnable body) {
        return new NamedRunnable(name) {
            @Override
            protected void execute() {
                body.run();
            }
        };
    }

    @Test
    public void boundedPoolOverflowsIntoCachedPool() throws Exception {
        int tasks = 100;
        AtomicInteger running = new AtomicInteger();
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(tasks);
        for (int i = 0; i < tasks; i++) {
            ExecutorUtils.executeBounded(task("t" + i, () -> {
                running.incrementAndGet();
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
                done.countDown();
            }));
        }
        // 64 threads run in the bounded pool and 20 tasks wait in its queue; the other 16 run
        // at once in the cached pool
        long end = System.currentTimeMillis() + 5000;
        // Waits up to five seconds for 80 tasks to be running: 100 minus the 20 held in the
        // bounded queue.
        while (running.get() < tasks - 20 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // The extra 50 ms gives any task that should still be queued time to start, so the check
        // is an exact count, not just a lower bound.
        Thread.sleep(50);
        assertEquals(tasks - 20, running.get());
        release.countDown();
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void taskOverAFullCachedPoolStillRuns() throws Exception {
        // the cached pool runs at most 400 tasks at once; one more comes while all are busy
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch started = new CountDownLatch(400);
        for (int i = 0; i < 400; i++) {
            ExecutorUtils.executeCached(task("busy" + i, () -> {
                started.countDown();
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
            }));
        }
        try {
            assertTrue(started.await(10, TimeUnit.SECONDS));
            CountDownLatch ran = new CountDownLatch(1);
            ExecutorUtils.getCachedExecutor().execute(ran::countDown);
            assertTrue(ran.await(5, TimeUnit.SECONDS));
        } finally {
            release.countDown();
            // Waits for all 400 held threads to finish, so the cached pool is idle again for the
            // other tests.
            while (ExecutorUtils.getCachedExecutor().getActiveCount() > 0) {
                Thread.sleep(10);
            }
        }
    }

    @Test
    public void monitoredTasksAndErrorsAreReported() throws Exception {
        List<HashMap<String, String>> reports = new CopyOnWriteArrayList<>();
        // The latch waits for four reports; the final check needs timings under all three names
        // plus an exception report, in any order.
        CountDownLatch reported = new CountDownLatch(4);
        ExecutorUtils.configureMonitor(true, "threads", (key, data) -> {
            reports.add(data);
            reported.countDown();
        });
        try {
            // the slow task runs while the quick one starts and ends: each keeps its own timing
            CountDownLatch quickDone = new CountDownLatch(1);
            ExecutorUtils.executeCached(task("slow", () -> {
                try {
                    quickDone.await();
                } catch (InterruptedException ignored) {
                }
            }));
            ExecutorUtils.executeCached(task("quick", quickDone::countDown));
            ExecutorUtils.executeCached(task("failing", () -> {
                throw new IllegalStateException("boom");
            }));
            assertTrue(reported.await(5, TimeUnit.SECONDS));
        } finally {
            // Monitoring is switched off even if the wait fails, so later tests run without this
            // callback.
            MonitorManager.configure(false, null, null);
        }
        List<String> timed = new ArrayList<>();
        boolean error = false;
        for (HashMap<String, String> report : reports) {
            if (report.containsKey("duration_ms")) {
                timed.add(report.get("name"));
            }
            // String.valueOf turns a missing exception into "null", so reports without one simply
            // fail the prefix test.
            error |= String.valueOf(report.get("exception")).startsWith("failing catch exception: boom");
        }
        assertTrue(reports.toString(), timed.containsAll(Arrays.asList("slow", "quick", "failing")) && error);
    }
}
