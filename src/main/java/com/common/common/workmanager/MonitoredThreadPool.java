/*
 * ThreadPoolExecutor that times each task on its worker thread and reports the result while
 * MonitorManager.monitorEnabled is true. beforeExecute records the start time and task name in
 * thread-locals and lazily creates the shared record list. afterExecute turns them into a
 * ThreadInfoBean, appends it under a lock, passes it to MonitorManager.report, then clears the
 * thread-locals. The shutdown and termination hooks are overridden with empty bodies.
 */
package com.common.common.workmanager;

import com.common.common.workmanager.monitor.ThreadInfoBean;

import threadmonitor.MonitorManager;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MonitoredThreadPool extends ThreadPoolExecutor {

    /**
     * Created on the first monitored task; appends are guarded by this list's own monitor. It
     * collects every reported ThreadInfoBean.
     */
    private ArrayList<ThreadInfoBean> threadInfoList;
    // per worker thread: tasks run side by side
    private final ThreadLocal<Long> taskStartTime = ThreadLocal.withInitial(() -> 0L);
    private final ThreadLocal<String> currentTaskName = new ThreadLocal<>();

    public MonitoredThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        if (MonitorManager.monitorEnabled) {
            // Zero means beforeExecute recorded no start on this thread, for example when
            // monitoring was switched on mid-task, so nothing is reported.
            if (taskStartTime.get() != 0) {
                synchronized (threadInfoList) {
                    // Example: with app start at 10000 ms, task start at 12000 and end at 12250,
                    // fromStartTime is 2250 and duration is 250.
                    long fromStartTime = System.currentTimeMillis() - MonitorManager.appStartTime;
                    long duration = System.currentTimeMillis() - taskStartTime.get();
                    ThreadInfoBean threadInfo = new ThreadInfoBean(currentTaskName.get(), fromStartTime, duration);
                    if (threadInfoList != null) {
                        threadInfoList.add(threadInfo);
                    }
                    MonitorManager.report(threadInfo);
                }
            }
            // Resetting stops a reused worker from reporting a stale start time or name for its
            // next task.
            taskStartTime.set(0L);
            currentTaskName.remove();
        }
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        if (MonitorManager.monitorEnabled) {
            synchronized (this) {
                if (threadInfoList == null) {
                    threadInfoList = new ArrayList<>();
                }
            }
            taskStartTime.set(System.currentTimeMillis());
            if (r instanceof NamedRunnable) {
                currentTaskName.set(((NamedRunnable) r).name);
            } else {
                // Tasks not wrapped in NamedRunnable are labelled by their toString.
                currentTaskName.set(r.toString());
            }
        }
    }

    @Deprecated
    @Override
    public void shutdown() {
    }

    @Deprecated
    @Override
    protected void terminated() {
    }



}
