package com.common.common.workmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import threadmonitor.MonitorManager;

public class ExecutorUtilsTest {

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
        while (running.get() < tasks - 20 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        Thread.sleep(50);
        assertEquals(tasks - 20, running.get());
        release.countDown();
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void monitoredTasksAndErrorsAreReported() throws Exception {
        List<HashMap<String, String>> reports = new CopyOnWriteArrayList<>();
        CountDownLatch reported = new CountDownLatch(3);
        ExecutorUtils.configureMonitor(true, "threads", (key, data) -> {
            reports.add(data);
            reported.countDown();
        });
        try {
            ExecutorUtils.executeCached(task("failing", () -> {
                throw new IllegalStateException("boom");
            }));
            ExecutorUtils.executeCached(task("timed", () -> { }));
            assertTrue(reported.await(5, TimeUnit.SECONDS));
        } finally {
            MonitorManager.configure(false, null, null);
        }
        boolean timed = false;
        boolean error = false;
        for (HashMap<String, String> report : reports) {
            timed |= "timed".equals(report.get("name")) && report.containsKey("duration_ms");
            error |= String.valueOf(report.get("exception")).startsWith("failing catch exception: boom");
        }
        assertTrue(reports.toString(), timed && error);
    }
}
