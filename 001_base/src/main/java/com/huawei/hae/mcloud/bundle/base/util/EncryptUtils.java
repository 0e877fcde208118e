/*
 * Encrypts text with an RSA public key given as a Base64 X.509 string and returns the ciphertext
 * as Base64, optionally URL-encoded. The string entry point decodes the key through
 * getPublicKeyByString, encrypts the UTF-8 bytes with the PublicKey overload, then Base64-encodes
 * the result. Every failure along the way surfaces as BaseException with code -1. getDefPubKey
 * supplies a built-in key chosen by the runtime environment.
 */
package com.huawei.hae.mcloud.bundle.base.util;

import android.annotation.SuppressLint;

import com.huawei.hae.mcloud.bundle.base.common.BaseException;
import com.huawei.hae.mcloud.bundle.log.MLog;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 用于客户端RSA加密的工具类
 *
 */
public class EncryptUtils {
    private static final String TAG = "EncUtils";

    private EncryptUtils() {
    }

    /**
     * 使用公钥对原始内容进行RSA加密
     *
     * @param encryptKey Base64编码的公钥
     * @param datastr    待加密的内容
     * @return 返回Base64编码的加密串
     * @throws BaseException exception
     */
    public static String getRSAEncrypt(String encryptKey, String datastr) throws BaseException {

        try {
            PublicKey pubkey = getPublicKeyByString(encryptKey);
            byte[] src = datastr.getBytes("UTF-8");
            // getPublicKeyByString returns a key or throws, so the empty-array branch of the
            // overload is not reached from here.
            byte[] en = getRSAEncrypt(pubkey, src);
            byte[] b = Base64.encode(en);
            return new String(b, "UTF-8");
        } catch (Exception e) {
            throw new BaseException(-1, e);
        }

    }

    /**
     * 使用公钥对原始内容进行RSA加密
     *
     * @param pubKey  RSA公钥
     * @param datastr 待加密的内容
     * @return 返回加密结果，公钥为空时返回空数组
     * @throws BaseException exception
     */
    public static byte[] getRSAEncrypt(PublicKey pubKey, byte[] datastr) throws BaseException {
        if (pubKey != null) {
            try {
                // PKCS#1 v1.5 padding caps the input at the key size in bytes minus 11, for
                // example 117 bytes for a 1024-bit key. Longer input makes doFinal throw, which
                // becomes BaseException(-1). The random padding gives a different ciphertext for
                // the same input on each call.
                Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
                SecureRandom sr = new SecureRandom();

                cipher.init(Cipher.ENCRYPT_MODE, pubKey, sr);
                return cipher.doFinal(datastr);
            } catch (Exception e) {
                throw new BaseException(-1, e);
            }
        } else {
            return new byte[0];
        }

    }

    /**
     * 将Base64编码的X509公钥字符串转为公钥
     */
    @SuppressLint("TrulyRandom")
    private static PublicKey getPublicKeyByString(String str) throws BaseException {
        try {
            byte[] encodedKey = str.getBytes("UTF-8");
            byte[] keyBytes = Base64.decode(encodedKey);
            X509EncodedKeySpec bobPubKeySpec = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(bobPubKeySpec);
        } catch (Exception e) {
            throw new BaseException(-1, e);
        }
    }

    /**
     * 加密并URL编码
     * @param key Base64编码的公钥
     * @param msg 需要加密的内容
     * @return 加密并URL编码后的内容，失败时返回空串
     */
    public static String encryptAndURLEncoder(String key, String msg) {

        try {
            // Base64 output may contain '+', '/' and '=', which the URL encoder turns into %2B,
            // %2F and %3D so the value survives as a query parameter. Failures are logged and give
            // an empty string.
            return URLEncoder.encode(EncryptUtils.getRSAEncrypt(key, msg), "utf-8");
        } catch (Exception e) {
            MLog.w(TAG + "encryptionParam", e.getMessage(), e);
            return "";
        }
    }

    /**
     * 获取默认公钥
     */
    public static String getDefPubKey() {

        String env = AppUtils.getRuntimeEnvironment();
        MLog.p("Login", "EncUtils.getDefPubKey:" + env);
        // Only the exact value "pro" selects the first key; any other environment, including null,
        // gets the second.
        if ("pro".equals(env)) {
            return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDGZ8X4L60JTz2nhNhJPcnLSguN+mJsm/UOZIU8fKY2"
                    + "OI7K6WRMfNC2U7hStea6uoVPmcAXixMhKm6l3Aa7yK5crxE4rw9NkBmz1JDJa0X0k1yUWucDgz9XxpJsQQ0Alm3hmOSPnZM5Z"
                    + "mcJfm+yEAoc+9fNfZ2FBA3g69vlgWe7YwIDAQAB";
        } else {
            return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDbf3N5eW+PgmaLBvDE23uMjdJW/eTrT8Hrx/fUvPcgeCoG"
                    + "qP8czJkFy2/XtDfWzaQJ1crPZTU/jGPPUIYeG7bWM61UHsMvDFos8F/RJhnreYML52MwRE55aD8AC0UOs0UxGBtT0ByG874qM8"
                    + "nOanN2Homy/hsJjj/HzQZuQ/vWUQIDAQAB";
        }
    }
}
