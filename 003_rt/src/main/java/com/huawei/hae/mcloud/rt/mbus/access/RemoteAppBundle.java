/*
 * Reaches a provider in another app by binding that app's MBusAccessProviderService through a
 * RemoteServiceConnector and sending raw binder transactions. connect must finish with a live
 * service before invoke is called. disConnect drops the connector so that isConnected turns false.
 * Each call blocks until the remote side replies, and no remote method is treated as async.
 */
package com.huawei.hae.mcloud.rt.mbus.access;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

/**
 * 运行在其他应用（外链bundle）中的bundle：绑定其{@link MBusAccessProviderService}，跨进程调用服务.
 */
public class RemoteAppBundle extends BaseBundle {

    /** 远程Service的Intent，断开连接后由调用方清空 */
    Intent mServiceIntent;

    /**
     * Created anew on each connect; null before connecting and after disConnect.
     */
    private RemoteServiceConnector<IBinder> mConnector;

    public RemoteAppBundle(String name, Intent serviceIntent) {
        super(name);
        mServiceIntent = serviceIntent;
    }

    @Override
    public void connect(Context context, final CallbackEx<Void> callback) {
        // A cleared intent means the bundle can no longer be reached, so connect fails at once
        // with -1.
        if (mServiceIntent == null) {
            if (callback != null) callback.callResult(-1, null);
            return;
        }
        // The raw binder is used as the service object; no proxy interface is built.
        mConnector = new RemoteServiceConnector<IBinder>(context, mServiceIntent) {
            @Override
            protected IBinder createService(IBinder b) {
                return b;
            }
        };
        mConnector.connect(new CallbackEx<IBinder>() {
            @Override
            public void callResult(int resultCode, IBinder result) {
                // Only the result code is passed on; the binder stays in the connector.
                if (callback != null) callback.callResult(resultCode, null);
            }
        });
    }

    public void disConnect() {
        if (mConnector != null) {
            mConnector.disconnect();
            mConnector = null;
        }
    }

    @Override
    public boolean isConnected() {
        // Also requires the remote process to be alive, so a dead peer reads as disconnected.
        return mConnector != null && mConnector.getService() != null
                && mConnector.getService().isBinderAlive();
    }

    @Override
    public boolean isValidate() {
        return mServiceIntent != null;
    }

    /**
     * 参数须可写入Parcel；classes在远端不使用，按参数匹配方法.
     */
    @Override
    public Object invoke(String method, Class[] classes, Object... args) throws Exception {
        IBinder binder = mConnector != null ? mConnector.getService() : null;
        if (binder == null) {
            throw new BusAccessException(-103, "bundle [" + mName + "] not connected");
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The write order must match the reads in MBusAccessProviderService: token, alias,
            // method, args.
            data.writeInterfaceToken(MBusAccessProviderService.DESCRIPTOR);
            data.writeString(mName);
            data.writeString(method);
            data.writeArray(args);
            binder.transact(MBusAccessProviderService.TRANSACTION_INVOKE, data, reply, 0);
            // Rethrows any exception written by the provider side before the result is read.
            reply.readException();
            return reply.readValue(getClass().getClassLoader());
        } finally {
            // Both parcels are recycled on every path, including a failed transaction.
            data.recycle();
            reply.recycle();
        }
    }

    @Override
    public boolean hasAsyncMethod(String method) {
        return false;
    }
}
