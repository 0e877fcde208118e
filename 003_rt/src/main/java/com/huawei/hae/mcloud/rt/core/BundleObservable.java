/*
 * Broadcasts bundle operation results to java.util.Observer instances as an Object[]{action,
 * bundle} pair.
 */
package com.huawei.hae.mcloud.rt.core;

import java.util.Observable;
import java.util.Observer;

/**
 * bundle安装/卸载结果的观察对象：观察者收到 Object[]{BundleHelper.BUNDLE_ACTION, data.BaseBundle}.
 */
public class BundleObservable extends Observable {

    public void removeObserver(Observer observer) {
        deleteObserver(observer);
    }

    /**
     * 通知所有观察者一次bundle操作的结果.
     */
    public void notifyBundleAction(Object action, Object bundle) {
        // notifyObservers delivers nothing unless setChanged was called first, and it clears the
        // flag afterwards.
        setChanged();
        notifyObservers(new Object[] {action, bundle});
    }
}
