/*
 * Declares a thread-pool service contract and a singleton Proxy that forwards task submission,
 * cancellation and counting to the "ThreadPoolBundle" service through MBusAccess. Tasks travel as
 * Callable objects, optionally with an IMBusAccessCallback, and each operation has a blocking form
 * using callServiceSync and an Async form that passes a Callback to callService under the same
 * method name. Blocking forms log and swallow exceptions, and getTaskCount falls back to 0.
 */
package com.huawei.hae.mcloud.rt.bundle.midl;

import com.huawei.hae.mcloud.bundle.log.LogTools;
import com.huawei.hae.mcloud.rt.mbus.access.Callback;
import com.huawei.hae.mcloud.rt.mbus.access.IMBusAccessCallback;
import com.huawei.hae.mcloud.rt.mbus.access.MBusAccess;

import java.util.concurrent.Callable;

public interface ThreadPoolService {


    /**
     * Every Proxy call sends this value to MBusAccess as the target service name.
     */
    public String SERVICES_ALISA = "ThreadPoolBundle";


    /**
     * The accessCallback is forwarded with the task; submitTaskToLast below takes none.
     */
    public <T> void submitTask(Callable<T> callable, IMBusAccessCallback accessCallback);
    public <T> void submitTaskAsync(Callback<Void> callback, Callable<T> callable, IMBusAccessCallback accessCallback);

    public <T> void submitTaskUrgent(Callable<T> callable, IMBusAccessCallback accessCallback);
    public <T> void submitTaskUrgentAsync(Callback<Void> callback, Callable<T> callable, IMBusAccessCallback accessCallback);

    public <T> void submitTaskToLast(Callable<T> callable);
    public <T> void submitTaskToLastAsync(Callback<Void> callback, Callable<T> callable);


    /**
     * The task to cancel is identified by the Callable instance itself, so the caller must pass
     * the same object it submitted.
     */
    public <T> void cancelTask(Callable<T> callable);
    public <T> void cancelTaskAsync(Callback<Void> callback, Callable<T> callable);


    public int getTaskCount();
    public void getTaskCountAsync(Callback<Integer> callback);


    public class Proxy implements ThreadPoolService{

        private final String mServicesAlias = SERVICES_ALISA;
        /**
         * Built once when the class loads; asInterface returns this same object every time.
         */
        private static final Proxy sProxy = new Proxy();

        private Proxy(){
        }

        public static Proxy asInterface(){
            return sProxy;
        }


        @Override
        public <T> void submitTask(Callable<T> callable, IMBusAccessCallback accessCallback) {
            try {
                // Failures are only logged, so a rejected submission looks the same to the caller
                // as an accepted one.
                MBusAccess.getInstance().callServiceSync(mServicesAlias, "submitTask", callable, accessCallback);
            }catch(Exception e){
                LogTools.getInstance().e(getClass().getSimpleName(),e.getMessage());
            }
        }

        @Override
        public <T> void submitTaskAsync(Callback<Void> callback, Callable<T> callable, IMBusAccessCallback accessCallback) {
            // Not wrapped in try, so an exception thrown while issuing the call reaches the
            // caller.
            MBusAccess.getInstance().callService(mServicesAlias, "submitTask", callback, callable, accessCallback);
        }

        @Override
        public <T> void submitTaskUrgent(Callable<T> callable, IMBusAccessCallback accessCallback) {
            try {
                MBusAccess.getInstance().callServiceSync(mServicesAlias, "submitTaskUrgent", callable, accessCallback);
            }catch(Exception e){
                LogTools.getInstance().e(getClass().getSimpleName(),e.getMessage());
            }
        }

        @Override
        public <T> void submitTaskUrgentAsync(Callback<Void> callback, Callable<T> callable, IMBusAccessCallback accessCallback) {
            MBusAccess.getInstance().callService(mServicesAlias, "submitTaskUrgent", callback, callable, accessCallback);
        }

        @Override
        public <T> void submitTaskToLast(Callable<T> callable) {

            try {
                MBusAccess.getInstance().callServiceSync(mServicesAlias, "submitTaskToLast", callable);
            }catch(Exception e){
                LogTools.getInstance().e(getClass().getSimpleName(),e.getMessage());
            }
        }

        @Override
        public <T> void submitTaskToLastAsync(Callback<Void> callback, Callable<T> callable) {
            MBusAccess.getInstance().callService(mServicesAlias, "submitTaskToLast", callback, callable);
        }



        @Override
        public <T> void cancelTask(Callable<T> callable) {
            try {
                MBusAccess.getInstance().callServiceSync(mServicesAlias, "cancelTask", callable);
            }catch(Exception e){
                LogTools.getInstance().e(getClass().getSimpleName(),e.getMessage());
            }
        }

        @Override
        public <T> void cancelTaskAsync(Callback<Void> callback, Callable<T> callable) {

            MBusAccess.getInstance().callService(mServicesAlias, "cancelTask", callback, callable);
        }


        @Override
        public int getTaskCount() {
            try {
                // A null result makes unboxing the Integer throw NullPointerException, and a
                // non-Integer result throws ClassCastException; both are caught and yield 0.
                return (Integer)MBusAccess.getInstance().callServiceSync(mServicesAlias, "getTaskCount");
            }catch(Exception e){
                LogTools.getInstance().e(getClass().getSimpleName(),e.getMessage());
            }
            // 0 therefore means either an empty pool or a failed call.
            return 0;
        }

        @Override
        public void getTaskCountAsync(Callback<Integer> callback) {

            MBusAccess.getInstance().callService(mServicesAlias, "getTaskCount", callback);
        }
    }
    /**
     * Holds a method name, a success flag and an untyped result; Proxy itself never calls it.
     */
    public interface ResultCallback{
        void callResult(String method, boolean success, Object result);
    }
}
