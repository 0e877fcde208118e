/*
 * Wraps Android Base64: encoding emits one unbroken line (NO_WRAP), while decoding with DEFAULT
 * also accepts line-wrapped input.
 */
package com.huawei.hae.mcloud.bundle.base.util;

/**
 * Base64编解码
 *
 */
public class Base64 {

    private Base64() {
    }

    public static byte[] encode(byte[] data) {
        return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
