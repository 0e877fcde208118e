/*
 * Binds an Android service through the application context and keeps the interface that the
 * subclass's createService builds from the returned binder. connect installs a new
 * ServiceConnection and starts binding. The callback gets 0 with the service once connected, or -2
 * with null when binding is refused or throws. disconnect unbinds only the connection that connect
 * kept, and both disconnect and a system-side disconnect clear the held service.
 */
package com.huawei.hae.mcloud.rt.mbus.access;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.huawei.hae.mcloud.bundle.log.LogTools;

/**
 * 绑定一个远程Service并持有其接口.
 */
public abstract class RemoteServiceConnector<T> {

    private static final String TAG = "RemoteServiceConnector";

    private final Context mContext;

    private final Intent mIntent;

    private T mService;

    private ServiceConnection mConnection;

    public RemoteServiceConnector(Context context, Intent intent) {
        // Kept as the application context, so binding and unbinding always use the same context
        // whatever the caller passed in.
        mContext = context.getApplicationContext();
        mIntent = intent;
    }

    protected abstract T createService(IBinder b);

    public T getService() {
        return mService;
    }

    public void setService(T service) {
        mService = service;
    }

    /**
     * 绑定Service；连接成功回调0，绑定失败回调-2.
     */
    public void connect(final CallbackEx<T> callback) {
        // onServiceConnected is delivered after bindService has returned true, so getService stays
        // null until then.
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = createService(service);
                if (callback != null) callback.callResult(0, mService);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the interface is cleared here; mConnection is kept so disconnect can still
                // unbind it.
                mService = null;
            }
        };
        boolean bound = false;
        try {
            bound = mContext.bindService(mIntent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            LogTools.getInstance().e(TAG, "failed to bind " + mIntent, e);
        }
        // A false return and an exception both count as failure. The connection is dropped so
        // disconnect will not unbind it, and the callback gets -2.
        if (!bound) {
            mConnection = null;
            if (callback != null) callback.callResult(-2, null);
        }
    }

    public void disconnect() {
        if (mConnection != null) {
            mContext.unbindService(mConnection);
            mConnection = null;
        }
        mService = null;
    }
}
