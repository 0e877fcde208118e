/*
 * Runs Callables for callers on one of three executors and reports each outcome through the
 * caller's callback. execute wraps the Callable in a FutureTask, records it in mTasks keyed by the
 * Callable, then hands it to the executor; the FutureTask's done hook removes the entry and
 * reports. cancelTask and getTaskCount read the same map under its lock. Because the Callable is
 * the key, submitting the same Callable again replaces the earlier entry, and cancelTask then
 * reaches only the latest one.
 */
package com.huawei.hae.mcloud.rt.bundle.provider;

import android.os.RemoteException;

import com.huawei.hae.mcloud.bundle.log.LogTools;
import com.huawei.hae.mcloud.rt.bundle.midl.ThreadPoolService;
import com.huawei.hae.mcloud.rt.mbus.access.BaseServiceProvider;
import com.huawei.hae.mcloud.rt.mbus.access.CallbackResults;
import com.huawei.hae.mcloud.rt.mbus.access.IMBusAccessCallback;
import com.huawei.hae.mcloud.rt.utils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

/**
 * 基础bundle "ThreadPoolBundle"（{@link ThreadPoolService#SERVICES_ALISA}）的服务提供类：
 * submitTask在运行时的共享线程池（{@link ThreadUtils#sExecutor}）中执行，submitTaskUrgent在单独的线程池中执行，
 * 不排在普通任务之后；submitTaskToLast的任务依次在一个线程中执行.
 * 任务结束后回调IMBusAccessCallback：CallbackResults(结果, 异常)，成功时异常为null；被取消的任务不回调.
 */
public class ThreadPoolBundleProvider extends BaseServiceProvider {

    private static final String TAG = "ThreadPoolBundle";

    private final Executor mUrgentExecutor = ThreadUtils.newAutoResizeExecutor(1, 16, 60 * 1000);

    private final Executor mLastExecutor = ThreadUtils.newAutoResizeExecutor(1, 1, 60 * 1000);

    /** 未结束的任务：提交的Callable -> 执行它的任务 */
    private final Map<Callable<?>, FutureTask<?>> mTasks = new HashMap<Callable<?>, FutureTask<?>>();

    public void submitTask(Callable<?> callable, IMBusAccessCallback accessCallback) {
        execute(ThreadUtils.sExecutor, callable, accessCallback);
    }

    public void submitTaskUrgent(Callable<?> callable, IMBusAccessCallback accessCallback) {
        execute(mUrgentExecutor, callable, accessCallback);
    }

    public void submitTaskToLast(Callable<?> callable) {
        execute(mLastExecutor, callable, null);
    }

    /**
     * 取消该Callable提交的任务：未开始的不再执行，执行中的被中断.
     */
    public void cancelTask(Callable<?> callable) {
        FutureTask<?> task;
        synchronized (mTasks) {
            // Removed under the lock and cancelled outside it; the later done() call finds nothing
            // left to remove.
            task = mTasks.remove(callable);
        }
        if (task != null) {
            // cancel(true) interrupts a running task; done() still runs but returns early because
            // isCancelled is true.
            task.cancel(true);
        }
    }

    /**
     * 已提交且未结束的任务数
     */
    public int getTaskCount() {
        synchronized (mTasks) {
            return mTasks.size();
        }
    }

    private <T> void execute(Executor executor, final Callable<T> callable, final IMBusAccessCallback accessCallback) {
        FutureTask<T> task = new FutureTask<T>(callable) {
            @Override
            protected void done() {
                synchronized (mTasks) {
                    // The two-argument remove deletes the entry only if it still maps to this
                    // task, so a newer submission of the same Callable keeps its entry.
                    mTasks.remove(callable, this);
                }
                // submitTaskToLast passes a null callback, so its tasks report nothing; cancelled
                // tasks report nothing either.
                if (accessCallback == null || isCancelled()) {
                    return;
                }
                Object result = null;
                Throwable error = null;
                try {
                    // get() does not block here, because done() runs only after the task has
                    // completed.
                    result = get();
                } catch (ExecutionException e) {
                    // The cause is unwrapped, so the caller receives the exception thrown by its
                    // own Callable.
                    error = e.getCause();
                } catch (InterruptedException e) {
                    error = e;
                }
                try {
                    // Exactly one of result and error is set, except when the Callable itself
                    // returned null.
                    accessCallback.onResult(new CallbackResults(result, error));
                } catch (RemoteException e) {
                    LogTools.getInstance().e(TAG, "failed to report task result", e);
                }
            }
        };
        synchronized (mTasks) {
            // Put before execute, so done() cannot run before the entry exists and leave a stale
            // entry behind.
            mTasks.put(callable, task);
        }
        executor.execute(task);
    }
}
