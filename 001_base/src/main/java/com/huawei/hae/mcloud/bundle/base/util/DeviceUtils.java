/*
 * Works out one identifier string for the device and keeps it in mDeviceId for later calls. The
 * constructor computes it once, and getDeviceId recomputes only while the stored value is null or
 * empty. setDeviceAttributes gathers the serial number, ANDROID_ID and telephony device id, and
 * swaps emulator all-zero ids for a random UUID. The private getDeviceId then picks the first
 * usable value in a fixed order.
 */
package com.huawei.hae.mcloud.bundle.base.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.huawei.hae.mcloud.bundle.log.MLog;

import java.util.UUID;

/**
 * 获取手机设备相关信息的工具类
 *
 */
class DeviceUtils {
    private static final String TAG = "DeviceHelp";

    private static final String UNKNOWN = "unknown";

    /** 15位模拟器DeviceId */
    private static final String EMULATOR_DEVICE_ID_15 = "000000000000000";

    /** 14位模拟器DeviceId */
    private static final String EMULATOR_DEVICE_ID_14 = "00000000000000";

    /**
     * Null until a lookup succeeds. Once set it is returned as is, so a UUID fallback stays the
     * same for this instance.
     */
    private String mDeviceId;

    public DeviceUtils() {
        try {
            setDeviceAttributes();
        } catch (Exception e) {
            MLog.w(TAG, "", e);
        }

    }

    /**
     * 获取设备号，为空时重新获取
     */
    public synchronized String getDeviceId() {
        // An empty value means the earlier lookup failed before assignment, so the lookup is
        // retried here under the object lock.
        if (TextUtils.isEmpty(mDeviceId)) {
            try {
                setDeviceAttributes();
            } catch (Exception e) {
                MLog.w(TAG, "", e);
            }

        }
        return mDeviceId;
    }

    /**
     * 取得设备号
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("HardwareIds")
    private void setDeviceAttributes() {

        String serialNumber = Build.SERIAL;
        String secureId = Settings.Secure.getString(AppUtils.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        try {
            TelephonyManager tm = (TelephonyManager) AppUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);

            String imei = tm.getDeviceId();
            // Zero ids reported by emulators are replaced here. A UUID has hyphens and letters, so
            // it fails the digit check below and the choice moves on to ANDROID_ID.
            if (EMULATOR_DEVICE_ID_15.equals(imei) || "0".equals(imei) || EMULATOR_DEVICE_ID_14.equals(imei)) {// 模拟器
                imei = getUUID();
                MLog.p(TAG, "It is a emulator, set the DeviceId to : " + imei);
            }

            mDeviceId = getDeviceId(imei, secureId, serialNumber);

        } catch (Exception e) {
            MLog.w(TAG, "", e);
            // 无权限读取电话设备号(SecurityException)时，仍按序列号、ANDROID_ID、UUID取值
            mDeviceId = getDeviceId(null, secureId, serialNumber);
        }

    }

    // 获取DeviceId，UUID用以兼容：1、模拟器，2、平板等无IMEI的设备
    private String getDeviceId(String imei, String secureId, String serialNumber) {
        // The order is serial, then an all-digit IMEI, then ANDROID_ID, then a fresh UUID. For
        // example, serial "unknown" with IMEI "123456" yields "123456".
        if (!TextUtils.isEmpty(serialNumber) && !UNKNOWN.equals(serialNumber)) {
            return serialNumber;
        } else if (!TextUtils.isEmpty(imei) && imei.matches("^[0-9]+$")) {
            return imei;
        } else if (!TextUtils.isEmpty(secureId)) {
            return secureId;
        } else {
            return getUUID();
        }
    }

    private String getUUID() {
        return UUID.randomUUID().toString();
    }
}
