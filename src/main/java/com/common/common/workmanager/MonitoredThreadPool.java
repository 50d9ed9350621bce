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

    private ArrayList<ThreadInfoBean> threadInfoList;
    private long taskStartTime = 0;
    private String currentTaskName = null;

    public MonitoredThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        if (MonitorManager.monitorEnabled) {
            if (taskStartTime != 0) {
                synchronized (threadInfoList) {
                    long fromStartTime = System.currentTimeMillis() - MonitorManager.appStartTime;
                    long duration = System.currentTimeMillis() - taskStartTime;
                    ThreadInfoBean threadInfo = new ThreadInfoBean(currentTaskName, fromStartTime, duration);
                    if (threadInfoList != null) {
                        threadInfoList.add(threadInfo);
                    }
                    MonitorManager.report(threadInfo);
                }
            }
            taskStartTime = 0;
            currentTaskName = null;
        }
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        if (MonitorManager.monitorEnabled) {
            if (threadInfoList == null) {
                threadInfoList = new ArrayList<>();
            }
            taskStartTime = System.currentTimeMillis();
            if (r instanceof NamedRunnable) {
                currentTaskName = ((NamedRunnable) r).name;
            } else {
                currentTaskName = r.toString();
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
