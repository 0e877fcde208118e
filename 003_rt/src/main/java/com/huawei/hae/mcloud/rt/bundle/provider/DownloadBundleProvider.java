/*
 * Runs file downloads for remote callers and sends progress, completion and failure back through a
 * binder callback. multiDownloadFile builds a DownloadRequest, registers it in mTasks under a
 * fresh UUID, queues a MultiDownloadTask on the shared executor and returns the id at once. Pause
 * and cancel look up the request by that id and change its status. mTasks is guarded by its own
 * lock because the download callbacks come from worker threads, while pause and cancel come from
 * callers. Each report wraps a code and a result map in CallbackResults.
 */
package com.huawei.hae.mcloud.rt.bundle.provider;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.hae.mcloud.bundle.base.download.DownloadCallback;
import com.huawei.hae.mcloud.bundle.base.download.DownloadConstants;
import com.huawei.hae.mcloud.bundle.base.download.model.DownloadInfo;
import com.huawei.hae.mcloud.bundle.base.download.model.DownloadRequest;
import com.huawei.hae.mcloud.bundle.base.download.task.MultiDownloadTask;
import com.huawei.hae.mcloud.bundle.log.LogTools;
import com.huawei.hae.mcloud.rt.bundle.midl.DownloadBundle;
import com.huawei.hae.mcloud.rt.mbus.access.BaseServiceProvider;
import com.huawei.hae.mcloud.rt.mbus.access.CallbackResults;
import com.huawei.hae.mcloud.rt.mbus.access.IMBusAccessCallback;
import com.huawei.hae.mcloud.rt.utils.ThreadUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 基础bundle "DownloadBundle"（{@link DownloadBundle#SERVICES_ALISA}）的服务提供类：
 * 下载经001_base的{@link MultiDownloadTask}在运行时的线程池中执行.
 * 进度和结果以CallbackResults(Map)回传给调用方的IMBusAccessCallback（见VersionHelper、BundleHelper的读取）：
 * "code" MDD00 进度（"result"中"currentFileSize"/"fileSize"为Long，此处为百分比/100），
 * MDD01 完成（"result"中"savePath"为下载文件的完整路径），MDD05 失败（"result"中"message"）.
 */
public class DownloadBundleProvider extends BaseServiceProvider {

    private static final String TAG = "DownloadBundle";

    /** 进行中的下载：任务id -> 请求 */
    private final Map<String, DownloadRequest> mTasks = new HashMap<String, DownloadRequest>();

    /**
     * 开始下载，立即返回任务id（用于pauseMultiDownloadFile/cancelTask）.
     * threadCount不大于1时单线程下载；fileName为空时使用服务端返回的文件名.
     */
    public String multiDownloadFile(Context context, String url, boolean needLogin, String savePath, int threadCount,
                                    int isOverwritefiles, String fileName, HashMap<String, String> properties,
                                    IBinder binder) {
        // A random UUID gives each call its own id, even for two downloads of the same URL.
        final String taskId = UUID.randomUUID().toString();
        final IMBusAccessCallback callback = IMBusAccessCallback.Stub.asInterface(binder);
        final DownloadRequest request = new DownloadRequest();
        request.setUrl(url);
        request.setSavePath(savePath);
        request.setFileName(fileName);
        request.setHeader(properties);
        // needLogin travels as the header string "true" or "false", added on top of the caller's
        // properties.
        request.getHeader().put("needCookie", String.valueOf(needLogin));
        request.setTaskId(taskId);
        // For example, a threadCount of 0 or 1 gives a single-threaded download and 4 gives a
        // multi-threaded one.
        request.setSingleThread(threadCount <= 1);
        request.setCallback(new DownloadCallback() {
            @Override
            public void onProgress(int progress) {
                Map<String, Object> result = new HashMap<String, Object>();
                // fileSize is fixed at 100, so currentFileSize/fileSize is the progress fraction;
                // e.g. progress 42 is reported as 42 of 100.
                result.put("currentFileSize", (long) progress);
                result.put("fileSize", 100L);
                report(callback, "MDD00", result);
            }

            @Override
            public void onSuccess(DownloadInfo data) {
                // Removed before reporting, so the id can no longer be paused or cancelled once
                // completion is announced.
                removeTask(taskId);
                Map<String, Object> result = new HashMap<String, Object>();
                // Full path of the saved file: the save directory joined with the file name.
                result.put("savePath", new File(data.getSavePath(), data.getFileName()).getPath());
                report(callback, "MDD01", result);
            }

            @Override
            public void onFailure(int code, String msg) {
                // 暂停或取消后中断的请求不算失败
                if (!request.isOnGoing()) {
                    return;
                }
                // The task is removed here only for real failures, because pause and cancel have
                // already removed theirs.
                removeTask(taskId);
                Map<String, Object> result = new HashMap<String, Object>();
                // Code and text are joined, e.g. code 404 and "Not Found" give "404: Not Found".
                result.put("message", code + ": " + msg);
                report(callback, "MDD05", result);
            }
        });
        // Registered before the task is queued, so a pause or cancel issued right after the id is
        // returned finds it.
        synchronized (mTasks) {
            mTasks.put(taskId, request);
        }
        ThreadUtils.sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                new MultiDownloadTask().done(request);
            }
        });
        return taskId;
    }

    /**
     * 暂停下载；以相同的url、保存路径和文件名再次调用multiDownloadFile时从已下载处继续.
     */
    public void pauseMultiDownloadFile(String taskId, IBinder binder) {
        // The status change is what onFailure checks through isOnGoing, so the interrupted
        // download is not reported as a failure.
        DownloadRequest request = removeTask(taskId);
        if (request != null) {
            request.setStatusCode(DownloadConstants.STATUS_PAUSED);
        }
    }

    public void cancelTask(String taskId) {
        DownloadRequest request = removeTask(taskId);
        if (request != null) {
            request.setStatusCode(DownloadConstants.STATUS_CANCELED);
        }
        // cancel is issued by task id on a fresh MultiDownloadTask, so it runs even when the id is
        // no longer in mTasks.
        new MultiDownloadTask().cancel(taskId);
    }

    /**
     * Returns null when the id is unknown or the download has already finished.
     */
    private DownloadRequest removeTask(String taskId) {
        synchronized (mTasks) {
            return mTasks.remove(taskId);
        }
    }

    /**
     * A RemoteException from the caller's callback is logged and not rethrown, so the download
     * thread continues.
     */
    private static void report(IMBusAccessCallback callback, String code, Map<String, Object> result) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("code", code);
        map.put("result", result);
        try {
            callback.onResult(new CallbackResults(map));
        } catch (RemoteException e) {
            LogTools.getInstance().e(TAG, "failed to report download result", e);
        }
    }
}
