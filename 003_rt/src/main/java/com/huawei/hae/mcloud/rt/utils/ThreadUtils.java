/*
 * Runs work on the Android main thread or on a shared background pool. From other threads,
 * FutureTasks are posted to a Handler bound to the main Looper; on the main thread they run
 * inline. The blocking helpers wait through getTaskResult, which rethrows failures unchecked.
 * newAutoResizeExecutor builds the pool behind sExecutor so it adds threads once more than two
 * tasks are waiting.
 */
package com.huawei.hae.mcloud.rt.utils;

import android.os.Handler;
import android.os.Looper;

import com.huawei.hae.mcloud.bundle.log.MLog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A helper class to execute code in main UI thread.
 *
 */
public class ThreadUtils {

    private static final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static boolean isInUiThread() {
        return mMainHandler.getLooper() == Looper.myLooper();
    }

    /**
     * 4 core threads, up to 16, with idle extra threads retired after 60 s; public and non-final,
     * so it can be replaced.
     */
    public static Executor sExecutor = newAutoResizeExecutor(4, 16, 60000);

    /**
     * On the main thread the task has already run when it is returned; elsewhere it is only
     * posted.
     */
    public static <T> FutureTask<T> createTaskOnUiThread(Callable<T> action) {
        FutureTask<T> task = new FutureTask<T>(action);
        if (isInUiThread()) {
            task.run();
        } else {
            mMainHandler.post(task);
        }

        return task;
    }

    public static FutureTask<Void> createTaskOnUiThread(Runnable action) {
        FutureTask<Void> task = new FutureTask<Void>(action, null);
        if (isInUiThread()) {
            task.run();
        } else {
            mMainHandler.post(task);
        }
        return task;
    }

    /**
     * Blocks the caller until the main thread has run the action. On the posted path, the wrapped
     * cause is the task's ExecutionException.
     */
    public static <T> T executeOnUiThread(Callable<T> action) {
        if (isInUiThread()) {
            try {
                return action.call();
            } catch (Exception e) {
                throw new UIThreadExecutionException(e);
            }
        } else {
            FutureTask<T> task = new FutureTask<T>(action);
            mMainHandler.post(task);
            return getTaskResult(task);
        }
    }

    /**
     * From the main thread, work goes to sExecutor; from any other thread it runs inline on the
     * caller.
     */
    public static void executeOnThread(Runnable runnable) {
        if (isInUiThread()) {
            sExecutor.execute(runnable);
        } else {
            runnable.run();
        }
    }

    public static void runOnUiThread(Runnable action) {
        if (isInUiThread()) {
            action.run();
        } else {
            FutureTask<Void> task = new FutureTask<Void>(action, null);
            mMainHandler.post(task);
            getTaskResult(task);
        }
    }

    /**
     * An interrupt does not end the wait: it is swallowed and get is retried. A cancelled task
     * gives null.
     */
    public static <T> T getTaskResult(FutureTask<T> task) {
        while (true) {
            try {
                return task.get();
            } catch (ExecutionException e) {
                throw new UIThreadExecutionException(e);
            } catch (InterruptedException e) {
            } catch (CancellationException e) {
                return null;
            }
        }
    }

    public static Executor newAutoResizeExecutor(int corePoolSize, int maxPoolSize, long keepAliveTimeInMS) {
        // ThreadPoolExecutor starts threads beyond the core count only when offer refuses. With 4
        // core threads busy and 2 tasks queued, the next offer fails, so a new thread starts, up
        // to maxPoolSize.
        BlockingQueue<Runnable> workingQueue = new LinkedBlockingQueue<Runnable>() {
            private static final long serialVersionUID = -6903933921423432194L;

            @Override
            public boolean offer(Runnable r) {
                // This triggers a thread pool auto resize.
                if (size() <= 1) {
                    return super.offer(r);
                } else {
                    return false;
                }
            }
        };

        ThreadPoolExecutor tpexecutor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTimeInMS, TimeUnit.MILLISECONDS, workingQueue) {
            // Runs on the worker after each task, including tasks that threw, before the thread
            // takes the next one.
            protected void afterExecute(Runnable r, Throwable t) {
                super.afterExecute(r, t);
                MLog.removeOid(Thread.currentThread());
            }
        };

        // Runs once the pool is full. put bypasses the overridden offer into a queue with no
        // capacity bound, so the task waits instead of being dropped. If put is interrupted, the
        // task is not queued and the interrupt flag is restored.
        tpexecutor.setRejectedExecutionHandler(new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                try {
                    executor.getQueue().put(r);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        return tpexecutor;
    }

    private static class UIThreadExecutionException extends RuntimeException {
        public UIThreadExecutionException(Exception e) {
            super(e);
        }
    }
}
