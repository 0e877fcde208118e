/*
 * Parcelable wrapper for an array of result values, written with writeArray and rebuilt through
 * CREATOR. Each element must be a type that Parcel can write.
 */
package com.huawei.hae.mcloud.rt.mbus.access;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通过{@link IMBusAccessCallback}回传的调用结果.
 */
public class CallbackResults implements Parcelable {

    private final Object[] mResults;

    public CallbackResults(Object... results) {
        mResults = results;
    }

    protected CallbackResults(Parcel in) {
        // This class's loader resolves any Parcelable elements, so element types it cannot see
        // fail to unmarshal.
        mResults = in.readArray(CallbackResults.class.getClassLoader());
    }

    public Object[] getResults() {
        return mResults;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeArray(mResults);
    }

    public static final Creator<CallbackResults> CREATOR = new Creator<CallbackResults>() {
        @Override
        public CallbackResults createFromParcel(Parcel in) {
            return new CallbackResults(in);
        }

        @Override
        public CallbackResults[] newArray(int size) {
            return new CallbackResults[size];
        }
    };
}
