/*
 * Declares a download service contract and a client-side Proxy that forwards each operation by
 * name through MBusAccess to the service named by SERVICES_ALISA. Each operation comes in two
 * forms that use the same bus method string: a blocking form that calls callServiceSync, and an
 * Async form that takes a Callback first and calls callService. The ForJS variants carry a
 * ParcelableContext and an IBinder result callback. Blocking forms catch any exception, log it and
 * return null where a String is expected, while Async forms let exceptions reach the caller. Proxy
 * holds no state besides the alias and is shared as a single instance.
 */
package com.huawei.hae.mcloud.rt.bundle.midl;

import android.content.Context;
import android.os.IBinder;

import com.huawei.hae.mcloud.bundle.log.LogTools;
import com.huawei.hae.mcloud.rt.mbus.access.Callback;
import com.huawei.hae.mcloud.rt.mbus.access.MBusAccess;
import com.huawei.hae.mcloud.rt.mbus.access.ParcelableContext;

import java.util.HashMap;
import java.util.Map;

public interface DownloadBundle {


    /**
     * Every Proxy call passes this value to MBusAccess as the target service name, so changing it
     * redirects all download calls.
     */
    public String SERVICES_ALISA = "DownloadBundle";


    /**
     * isOverwritefiles is an int flag and properties a plain Map, both forwarded to the service
     * unchanged and in declared order.
     */
    public void normalDownload(Context context, String url, boolean needLogin, String savePath, int isOverwritefiles, String fileName, Map<String, String> properties, IBinder processCallback);

    public void normalDownloadAsync(Callback<Void> callback, Context context, String url, boolean needLogin, String savePath, int isOverwritefiles, String fileName, Map<String, String> properties, IBinder processCallback);

    public void normalDownloadForJS(String url, String savePath, boolean isnotNeedLogin, int timeout, String send, Map<String, String> header, IBinder callback, ParcelableContext ctx);

    public void normalDownloadForJSAsync(Callback<Void> callback, String url, String savePath, boolean isnotNeedLogin, int timeout, String send, Map<String, String> header, IBinder resultCallback, ParcelableContext pctx);

    /**
     * The returned String is whatever the service returns for this call; through Proxy it is null
     * when the call fails.
     */
    public String multiDownloadFile(Context context, String url, boolean needLogin, String savePath, int threadCount, int isOverwritefiles, String fileName, HashMap<String, String> properties,IBinder binder);

    public void multiDownloadFileAsync(Callback<String> callback, Context context, String url, boolean needLogin, String savePath, int threadCount, int isOverwritefiles, String fileName, HashMap<String, String> properties, IBinder binder);

    /**
     * Unlike the native form, threadCount and timeout are doubles here and reach the service as
     * doubles, not ints.
     */
    public String multiDownloadFileForJS(String url, boolean isnotNeedLogin, String savePath, double threadCount, double timeout, String send, HashMap<String, String> header, IBinder callback, ParcelableContext ctx);

    public void multiDownloadFileForJSAsync(Callback<String> callback, String url, boolean isnotNeedLogin, String savePath, double threadCount , double timeout, String send, HashMap<String, String> header, IBinder resultCallback, ParcelableContext ctx);

    /**
     * The native pause names the task by taskId, while the ForJS pause below names it by url.
     */
    public void pauseMultiDownloadFile(String taskId, IBinder binder);

    public void pauseMultiDownloadFileAsync(Callback<Void> callback, String taskId, IBinder binder);

    public void pauseMultiDownloadFileForJS(String url, IBinder callback, ParcelableContext ctx);

    public void pauseMultiDownloadFileForJSAsync(Callback<Void> callback, String url, IBinder resultCallback, ParcelableContext ctx);

    /**
     * cancelTask forwards only the taskId, with no binder or context, unlike its ForJS
     * counterpart.
     */
    public void cancelTask(String taskId);

    public void cancelTaskAsync(Callback<Void> callback, String taskId);

    public void cancelTaskForJS(String url, IBinder callback, ParcelableContext ctx);

    public void cancelTaskForJSAsync(Callback<Void> callback, String url, IBinder resultCallback, ParcelableContext ctx);

    public void downloadProgressListenerForJS(String url, IBinder callback, ParcelableContext ctx);

    public void downloadProgressListenerForJSAsync(Callback<Void> callback, String url, IBinder resultCallback, ParcelableContext ctx);

    public void downloadProgressListener(String url, IBinder callback, ParcelableContext ctx);

    public void downloadProgressListenerAsync(Callback<Void> callback, String url, IBinder resultCallback, ParcelableContext ctx);

    /**
     * clearAll is forwarded as the second argument after key; the ForJS variant below sends its
     * boolean in that same position.
     */
    public void removeDownloadProgressListener(String key, boolean clearAll);

    public void removeDownloadProgressListenerAsync(Callback<Void> callback, String key, boolean clearAll);

    public void removeDownloadProgressListenerForJS(String url, boolean key, IBinder callback, ParcelableContext ctx);

    public void removeDownloadProgressListenerForJSAsync(Callback<Void> callback, String url, boolean key, IBinder resultCallback, ParcelableContext ctx);

    /**
     * The IBinder and context are forwarded alongside the url, so the path may arrive both as the
     * return value and through the binder, depending on the service.
     */
    public String getDownloadPath(String url, IBinder callback, ParcelableContext ctx);

    public void getDownloadPathAsync(Callback<String> callback, String url, IBinder resultCallback, ParcelableContext ctx);

    public String getDownloadPathForJS(String url, IBinder callback, ParcelableContext ctx);

    public void getDownloadPathForJSAsync(Callback<String> callback, String url, IBinder resultCallback, ParcelableContext ctx);

    /**
     * Each method only names the remote method and repackages its arguments, so the argument order
     * here must match what the service side expects for that method name.
     */
    public class Proxy implements DownloadBundle{

    /**
     * Copied from the interface constant so every call below reads the alias from one field.
     */
    private final String mServicesAlias = SERVICES_ALISA;
    /**
     * Created eagerly when the class loads; the private constructor below keeps this the only
     * instance.
     */
    private static final Proxy sProxy = new Proxy();

    private Proxy(){
    }

    /**
     * Returns the same shared instance on every call and takes no binder, so no per-caller
     * connection is set up here.
     */
    public static Proxy asInterface(){
        return sProxy;
    }

        @Override
        public void normalDownload(Context context, String url, boolean needLogin, String savePath, int isOverwritefiles, String fileName, Map<String, String> properties, IBinder processCallback) {
            // Any exception from the bus call is caught and only logged, so the caller cannot tell
            // a failed download request from a successful one.
            try {
                MBusAccess.getInstance().callServiceSync(mServicesAlias, "normalDownload", context, url, needLogin, savePath, isOverwritefiles, fileName, properties, processCallback);
            }catch(Exception e){
                // getClass().getSimpleName() yields "Proxy" here, so every log line from this
                // class carries that tag.
                LogTools.getInstance().e(getClass().getSimpleName(),e.getMessage());
            }
        }

        @Override
        public void normalDownloadAsync(Callback<Void> callback, Context context, String url, boolean needLogin, String savePath,int isOverwritefiles, String fileName, Map<String, String> properties, IBinder processCallback){
            // No try block: an exception thrown while issuing the call propagates to the caller,
            // and the bus Callback is placed after the method name, ahead of the service
            // arguments.
            MBusAccess.getInstance().callService(mServicesAlias, "normalDownload", callback,context, url, needLogin, savePath, isOverwritefiles, fileName, properties, processCallback);
        }

        @Override
        public void normalDownloadForJS(String url, String savePath, boolean isnotNeedLogin, int timeout, String send, Map<String, String> header, IBinder callback, ParcelableContext ctx) {

            try {
                // Arguments follow the ForJS signature order, with header, the IBinder and the
                // context last.
                MBusAccess.getInstance().callServiceSync(mServicesAlias, "normalDownloadForJS", url, savePath, isnotNeedLogin, timeout, send,header,callback,ctx);
            }catch(Exception e){
                LogTools.getInstance().e(getClass().getSimpleName(),e.getMessage());
            }
        }

        @Override
        public void normalDownloadForJSAsync(Callback<Void> callback, String url, String savePath, boolean isnotNeedLogin, int timeout, String send, Map<String, String> header, IBinder resultCallback, ParcelableContext pctx) {

                    // pctx is the same ParcelableContext the blocking form passes as ctx,
                    // forwarded last.
                    MBusAccess.getInstance().callService(mServicesAlias, "normalDownloadForJS",callback, url, savePath, isnotNeedLogin, timeout, send,header,resultCallback,pctx);
        }

        @Override
        public String multiDownloadFile(Context context, String url, boolean needLogin, String savePath, int threadCount, int isOverwritefiles, String fileName, HashMap<String, String> properties, IBinder binder) {
            try {
               // A result that is not a String makes the cast throw ClassCastException, which the
               // catch turns into a null return; a null result passes the cast unchanged.
               return (String)MBusAccess.getInstance().callServiceSync(mServicesAlias, "multiDownloadFile", context, url, needLogin, savePath,threadCount,isOverwritefiles,fileName,properties,binder);
        }catch(Exception e){
            LogTools.getInstance().e(getClass().getSimpleName(),e.getMessage());
        }
            // Reached only after a caught exception, so null means failure here but may also be a
            // genuine null from the service.
            return null;
        }

        @Override
        public void multiDownloadFileAsync(Callback<String> callback, Context context, String url, boolean needLogin, String savePath, int threadCount, int isOverwritefiles, String fileName, HashMap<String, String> properties, IBinder binder) {

            // The Callback is typed to String, matching the task identifier the blocking form
            // returns.
            MBusAccess.getInstance().callService(mServicesAlias, "multiDownloadFile",callback, context, url, needLogin, savePath,threadCount,isOverwritefiles,fileName,properties,binder);
        }

        @Override
        public String multiDownloadFileForJS(String url, boolean isnotNeedLogin, String savePath, double threadCount, double timeout, String send, HashMap<String, String> header, IBinder callback, ParcelableContext ctx) {

            try {
                // threadCount and timeout keep their double type when forwarded, so the service
                // receives doubles for this method name.
                return (String)MBusAccess.getInstance().callServiceSync(mServicesAlias, "multiDownloadFileForJS", url, isnotNeedLogin, savePath, threadCount, timeout,send,header,callback,ctx);
            }catch(Exception e){
                LogTools.getInstance().e(getClass().getSimpleName(),e.getMessage());
            }
            // Same failure convention as multiDownloadFile: log, then return null.
            return null;
        }

        @Override
        public void multiDownloadFileForJSAsync(Callback<String> callback, String url, boolean isnotNeedLogin, String savePath, double threadCount, double timeout, String send, HashMap<String, String> header, IBinder resultCallback, ParcelableContext ctx) {
            MBusAccess.getInstance().callService(mServicesAlias, "multiDownloadFileForJS",callback, url, isnotNeedLogin, savePath, threadCount, timeout,send,header,resultCallback,ctx);
        }

        @Override
        public void pauseMultiDownloadFile(String taskId, IBinder callback) {

            try {
                // The binder parameter is named callback here but holds the same IBinder the
                // interface calls binder.
                MBusAccess.getInstance().callServiceSync(mServicesAlias, "pauseMultiDownloadFile", taskId, callback);
            }catch(Exception e){
                LogTools.getInstance().e(getClass().getSimpleName(),e.getMessage());
            }
        }

        @Override
        public void pauseMultiDownloadFileAsync(Callback<Void> callback, String taskId, IBinder binder) {
            // The bus method name has no Async suffix; only the presence of the Callback
            // distinguishes this from the blocking call.
            MBusAccess.getInstance().callService(mServicesAlias, "pauseMultiDownloadFile",callback, taskId, binder);
        }

        @Override
        public void pauseMultiDownloadFileForJS(String url, IBinder callback, ParcelableContext ctx) {
            try {
                MBusAccess.getInstance().callServiceSync(mServicesAlias, "pauseMultiDownloadFileForJS", url, callback, ctx);
            }catch(Exception e){
                LogTools.getInstance().e(getClass().getSimpleName(),e.getMessage());
            }
        }

        @Override
        public void pauseMultiDownloadFileForJSAsync(Callback<Void> callback, String url, IBinder resultCallback, ParcelableContext ctx) {
            // callback is the bus completion callback, while resultCallback is forwarded to the service
            // as the binder argument.
            MBusAccess.getInstance().callService(mServicesAlias, "pauseMultiDownloadFileForJS", callback, url, resultCallback, ctx);
        }

        @Override
        public void cancelTask(String taskId) {
            try {
                // Only the task id is sent, so any result of the cancel is visible to the caller
                // solely through whether an exception was logged.
                MBusAccess.getInstance().callServiceSync(mServicesAlias, "cancelTask", taskId);
            }catch(Exception e){
                LogTools.getInstance().e(getClass().getSimpleName(),e.getMessage());
            }
        }

        @Override
        public void cancelTaskAsync(Callback<Void> callback, String taskId) {
            MBusAccess.getInstance().callService(mServicesAlias, "cancelTask",callback, taskId);
        }

        @Override
        public void cancelTaskForJS(String url, IBinder callback, ParcelableContext ctx) {
            try {
                // The ForJS cancel names the task by url rather than taskId and passes the binder
                // and context for the result.
                MBusAccess.getInstance().callServiceSync(mServicesAlias, "cancelTaskForJS", url,callback,ctx);
            }catch(Exception e){
                LogTools.getInstance().e(getClass().getSimpleName(),e.getMessage());
            }
        }

        @Override
        public void cancelTaskForJSAsync(Callback<Void> callback, String url, IBinder resultCallback, ParcelableContext ctx) {

            MBusAccess.getInstance().callService(mServicesAlias, "cancelTaskForJS",callback, url,resultCallback,ctx);

        }

        @Override
        public void downloadProgressListenerForJS(String url, IBinder callback, ParcelableContext ctx) {
            try {
                // Registers the binder as a progress listener for the given url; errors are logged
                // and swallowed like every blocking call here.
                MBusAccess.getInstance().callServiceSync(mServicesAlias, "downloadProgressListenerForJS", url,callback,ctx);
            }catch(Exception e){
                LogTools.getInstance().e(getClass().getSimpleName(),e.getMessage());
            }
        }

        @Override
        public void downloadProgressListenerForJSAsync(Callback<Void> callback, String url, IBinder resultCallback, ParcelableContext ctx) {
            MBusAccess.getInstance().callService(mServicesAlias, "downloadProgressListenerForJS",callback, url,resultCallback,ctx);
        }

        @Override
        public void downloadProgressListener(String url, IBinder callback, ParcelableContext ctx) {

            try {
                // Same arguments as the ForJS listener but sent under the native method name, so
                // the service can treat JS and native listeners differently.
                MBusAccess.getInstance().callServiceSync(mServicesAlias, "downloadProgressListener", url,callback,ctx);
            }catch(Exception e){
                LogTools.getInstance().e(getClass().getSimpleName(),e.getMessage());
            }
        }

        @Override
        public void downloadProgressListenerAsync(Callback<Void> callback, String url, IBinder resultCallback, ParcelableContext ctx) {
            MBusAccess.getInstance().callService(mServicesAlias, "downloadProgressListener",callback, url,resultCallback,ctx);
        }

        @Override
        public void removeDownloadProgressListener(String key, boolean clearAll) {

            try {
                // clearAll is sent as-is; whether key is consulted when clearAll is true is up to
                // the service.
                MBusAccess.getInstance().callServiceSync(mServicesAlias, "removeDownloadProgressListener", key,clearAll);
            }catch(Exception e){
                LogTools.getInstance().e(getClass().getSimpleName(),e.getMessage());
            }
        }

        @Override
        public void removeDownloadProgressListenerAsync(Callback<Void> callback, String key, boolean clearAll) {
            MBusAccess.getInstance().callService(mServicesAlias, "removeDownloadProgressListener",callback, key,clearAll);
        }

        @Override
        public void removeDownloadProgressListenerForJS(String url, boolean key, IBinder callback, ParcelableContext ctx) {
            try {
                // The boolean named key is forwarded in the second slot, after url and before the
                // binder and context.
                MBusAccess.getInstance().callServiceSync(mServicesAlias, "removeDownloadProgressListenerForJS",  url,key,callback,ctx);
            }catch(Exception e){
                LogTools.getInstance().e(getClass().getSimpleName(),e.getMessage());
            }
        }

        @Override
        public void removeDownloadProgressListenerForJSAsync(Callback<Void> callback, String url, boolean key, IBinder resultCallback, ParcelableContext ctx) {

            MBusAccess.getInstance().callService(mServicesAlias, "removeDownloadProgressListenerForJS",callback, url,key,resultCallback,ctx);
        }

        @Override
        public String getDownloadPath(String url, IBinder callback, ParcelableContext ctx) {

            try {
                // Same cast and null-on-failure behaviour as the other String-returning blocking
                // calls.
                return (String)MBusAccess.getInstance().callServiceSync(mServicesAlias, "getDownloadPath", url,callback,ctx);
            }catch(Exception e){
                LogTools.getInstance().e(getClass().getSimpleName(),e.getMessage());
            }
            return null;
        }

        @Override
        public void getDownloadPathAsync(Callback<String> callback, String url, IBinder resultCallback, ParcelableContext ctx) {

            // The path result is delivered to the String Callback rather than returned.
            MBusAccess.getInstance().callService(mServicesAlias, "getDownloadPath",callback, url,resultCallback,ctx);
        }

        @Override
        public String getDownloadPathForJS(String url, IBinder callback, ParcelableContext ctx) {

            try {
                // ClassCastException and bus errors both end in the catch below and a null return.
                return (String)MBusAccess.getInstance().callServiceSync(mServicesAlias, "getDownloadPathForJS", url,callback,ctx);
            }catch(Exception e){
                LogTools.getInstance().e(getClass().getSimpleName(),e.getMessage());
            }
            return null;
        }

        @Override
        public void getDownloadPathForJSAsync(Callback<String> callback, String url, IBinder resultCallback, ParcelableContext ctx) {
            // Mirrors getDownloadPathForJS, with the result delivered through the String Callback.
            MBusAccess.getInstance().callService(mServicesAlias, "getDownloadPathForJS",callback, url,resultCallback,ctx);
        }
    }
    /**
     * Carries the invoked method name, a success flag and an untyped result; Proxy itself never
     * calls it.
     */
    public interface ResultCallback{
        void callResult(String method, boolean success, Object result);
    }
}
