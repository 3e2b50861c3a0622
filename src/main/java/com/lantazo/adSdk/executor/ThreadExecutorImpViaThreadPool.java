/*
 * Shared executor that runs SDK background tasks on a ThreadPoolExecutor. getInstance creates the
 * single instance on first use, execute passes tasks to the pool, and remove takes back a task
 * that is still queued. When both core threads are busy, further tasks wait in an unbounded deque
 * in FIFO order. Each worker thread is named adsSdk_ plus a running counter.
 */
package com.lantazo.adSdk.executor;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadExecutorImpViaThreadPool implements Executor {
    private final int CORE_POOL_SIZE = 2;
    private final int MAX_POOL_SIZE = 4;
    private final int KEEP_ALIVE_TIME = 10;
    private ThreadPoolExecutor threadPoolExecutor;
    private static ThreadExecutorImpViaThreadPool instance;

    private ThreadExecutorImpViaThreadPool() {
        threadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(), new ThreadFactoryImp());
    }

    public static ThreadExecutorImpViaThreadPool getInstance() {
        if (instance == null) {
            instance = new ThreadExecutorImpViaThreadPool();
        }
        return instance;
    }

    @Override
    public void execute(@NonNull Runnable runnable) {
        threadPoolExecutor.execute(runnable);
    }

    /**
     * Returns true only if the task was still waiting in the queue. A task that is already running
     * or has finished is not stopped, and the call returns false.
     */
    public boolean remove(@NonNull Runnable task){
        return threadPoolExecutor.remove(task);
    }

    private static class ThreadFactoryImp implements ThreadFactory {
        private int count = 0;

        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r, "adsSdk_" + (count++));
        }
    }
}
