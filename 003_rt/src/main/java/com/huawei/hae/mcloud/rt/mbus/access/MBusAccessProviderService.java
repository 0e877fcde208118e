/*
 * Keeps a process-wide map from alias to provider object and exposes it through a bound Service. A
 * remote caller sends the alias, method name and argument array in one transaction; the binder
 * looks up the provider, picks the method by argument matching and writes either the result or an
 * exception into the reply. A provider must be registered in this process before a call for it
 * arrives, or the call fails with a no-provider error.
 */
package com.huawei.hae.mcloud.rt.mbus.access;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.hae.mcloud.bundle.log.LogTools;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务提供者注册表（按别名），并作为Service把注册的服务提供给其他进程
 * （{@link RemoteAppBundle}通过{@link #TRANSACTION_INVOKE}调用）.
 */
public class MBusAccessProviderService extends Service {

    private static final String TAG = "MBusAccessProvider";

    static final String DESCRIPTOR = "com.huawei.hae.mcloud.rt.mbus.access.MBusAccessProviderService";

    /** 跨进程调用：别名、方法名、参数数组 -> 结果 */
    static final int TRANSACTION_INVOKE = IBinder.FIRST_CALL_TRANSACTION;

    /**
     * Static and guarded by its own lock, so registration and lookup can happen on any thread,
     * including binder threads.
     */
    private static final Map<String, Object> sProviders = new HashMap<String, Object>();

    public static void registerServiceProvider(String alias, Object provider) {
        synchronized (sProviders) {
            // Registering an alias again replaces the previous provider.
            sProviders.put(alias, provider);
        }
    }

    public static Object getServiceProvider(String alias) {
        synchronized (sProviders) {
            return sProviders.get(alias);
        }
    }

    public static String[] listServiceProviders() {
        synchronized (sProviders) {
            // Returns a copy of the aliases, so later registrations do not change it.
            return sProviders.keySet().toArray(new String[0]);
        }
    }

    private final Binder mBinder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Other codes, such as interface queries, fall back to Binder's default handling.
            if (code != TRANSACTION_INVOKE) {
                return super.onTransact(code, data, reply, flags);
            }
            // The reads must follow the order in which RemoteAppBundle writes: token, alias,
            // method, args.
            data.enforceInterface(DESCRIPTOR);
            String alias = data.readString();
            String method = data.readString();
            Object[] args = data.readArray(getClass().getClassLoader());
            Object provider = getServiceProvider(alias);
            try {
                if (provider == null) {
                    throw new BusAccessException(-100, "no provider for: " + alias);
                }
                Object result = BaseBundle.invokeMethod(provider, method, null, args);
                reply.writeNoException();
                reply.writeValue(result);
            } catch (Exception e) {
                LogTools.getInstance().e(TAG, "failed to invoke " + alias + "::" + method, e);
                // A checked exception, including BusAccessException, is wrapped in an
                // IllegalStateException with the same message, so its error code does not cross
                // the process boundary.
                reply.writeException(e instanceof RuntimeException ? (RuntimeException) e
                        : new IllegalStateException(e.getMessage(), e));
            }
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
