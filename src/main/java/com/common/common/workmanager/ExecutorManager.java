/*
 * Owns two lazily built MonitoredThreadPool instances behind a double-checked singleton: a bounded
 * pool sized from the CPU count and a large cached pool. Work the bounded pool cannot take
 * overflows into the cached pool. Work the cached pool refuses runs on a fresh thread from its
 * factory. A rejected task is dropped only when the rejecting pool reports it is shut down. Pool
 * creation and submission are synchronized on the manager.
 */
package com.common.common.workmanager;

import androidx.annotation.NonNull;

import threadmonitor.MonitorManager;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class ExecutorManager {
    private static volatile ExecutorManager instance;

    private MonitoredThreadPool boundedPool;
    private MonitoredThreadPool cachedPool;






    static ExecutorManager getInstance() {
        if (instance == null) {
            // Locks on ExecutorUtils.class. Because instance is volatile, other threads see a
            // fully built manager after the first null check.
            synchronized (ExecutorUtils.class) {
                if (instance == null) {
                    instance = new ExecutorManager();
                }
            }
        }
        return instance;
    }

    synchronized MonitoredThreadPool getBoundedPool() {
        if (boundedPool == null) {
            // On an 8-core device, 8 core threads run and the next 20 tasks queue. Further tasks
            // add threads up to 64, and a task arriving with 64 busy and 20 queued is rejected.
            int coreSize = Runtime.getRuntime().availableProcessors();

            boundedPool = new MonitoredThreadPool(
                    coreSize, // 与 CPU 核心数相同
                    64, // 最大线程数 64
                    30, // 空闲线程存活时间 30s
                    TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(20),
                    new NamedThreadFactory(),
                    new RejectedExecutionHandler() {
                        @Override
                        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                            // Rejected bounded work moves to the cached pool. getCachedPool is
                            // synchronized on this manager, which a thread inside executeBounded
                            // already holds; Java monitors are reentrant, so this does not block.
                            if (!executor.isShutdown()) {
                                getCachedPool().execute(r);
                            }
                        }
                    }
            );
        }
        return boundedPool;
    }

    synchronized void executeBounded(@NonNull NamedRunnable command) {
        getBoundedPool().execute(command);
    }

    synchronized void executeCached(@NonNull NamedRunnable command) {
        getCachedPool().execute(command);
    }

    synchronized MonitoredThreadPool getCachedPool() {
        if (cachedPool == null) {

            // With zero core threads and a SynchronousQueue, each task goes straight to an idle
            // thread or a new one, up to 400 threads. Idle threads end after 30 ms.
            cachedPool = new MonitoredThreadPool(
                    0, // 核心线程数为 0
                    400, // 最大线程数限制
                    30, TimeUnit.MILLISECONDS, // 空闲线程存活时间
                    new SynchronousQueue<>(), // 同步阻塞队列，无存储能力
                    new NamedThreadFactory(), // 自定义线程工厂
                    new RejectedExecutionHandler() {
                        @Override
                        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                            if (!executor.isShutdown()) {
                                executor.getQueue().poll(); // 尝试移除阻塞任务
                                // The thread started here is not a pool worker, so beforeExecute
                                // and afterExecute timing does not apply to it.
                                executor.getThreadFactory().newThread(r).start(); // 池已满，重新提交只会再次被拒绝：交给新线程运行
                                if(r instanceof NamedRunnable){
                                    MonitorManager.log("rejectedExecution----name:" + ((NamedRunnable) r).name);
                                }
                            }
                        }
                    });
        }
        return cachedPool;
    }


}
