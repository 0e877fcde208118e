package com.huawei.hae.mcloud.rt.mbus.access;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 调用方的上下文信息（包名），可跨进程随服务调用传递.
 */
public class ParcelableContext implements Parcelable {

    private final String mPackageName;

    public ParcelableContext(Context context) {
        // Only the package name is kept, so the Context itself never crosses processes.
        mPackageName = context.getPackageName();
    }

    protected ParcelableContext(Parcel in) {
        mPackageName = in.readString();
    }

    public String getPackageName() {
        return mPackageName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the Parcel constructor: a single string.
        dest.writeString(mPackageName);
    }

    public static final Creator<ParcelableContext> CREATOR = new Creator<ParcelableContext>() {
        @Override
        public ParcelableContext createFromParcel(Parcel in) {
            return new ParcelableContext(in);
        }

        @Override
        public ParcelableContext[] newArray(int size) {
            return new ParcelableContext[size];
        }
    };
}
