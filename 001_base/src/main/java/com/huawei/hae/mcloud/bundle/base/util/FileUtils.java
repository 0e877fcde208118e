/*
 * Provides file helpers: creating a file handle under a directory, deleting a file, and computing
 * CRC32 or MD5 checksums of files or strings as hex text. Both file checksums stream the file in 8
 * KB blocks and return null on any read or digest failure. In either case the stream is closed
 * through IOUtils.
 */
package com.huawei.hae.mcloud.bundle.base.util;

import com.huawei.hae.mcloud.bundle.log.MLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.zip.CRC32;

/**
 * 文件工具类
 *
 */
public class FileUtils {

    private FileUtils() {
    }

    /**
     * 目录下的文件，目录不存在时先创建
     */
    public static File newFile(String dir, String fileName) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, fileName);
    }

    public static boolean deleteFile(File file) {
        // Returns false for null, for a missing file, or when the delete fails.
        return null != file && file.exists() && file.delete();
    }

    /**
     * 文件的CRC32，十六进制
     */
    public static String calculateCrc32(File file) {
        CRC32 crc32 = new CRC32();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                crc32.update(buffer, 0, len);
            }
            // There is no zero padding: a checksum of 0xabcd comes out as "abcd", not "0000abcd".
            return Long.toHexString(crc32.getValue());
        } catch (Exception e) {
            MLog.w("FileUtils", "", e);
            return null;
        } finally {
            IOUtils.close(in);
        }
    }

    /**
     * 文件的MD5，十六进制
     */
    public static String getMd5ByFile(File file) {
        InputStream in = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                md5.update(buffer, 0, len);
            }
            // An MD5 digest is 16 bytes, so the result is 32 lowercase hex characters.
            return toHex(md5.digest());
        } catch (Exception e) {
            MLog.w("FileUtils", "", e);
            return null;
        } finally {
            IOUtils.close(in);
        }
    }

    /**
     * 字符串的MD5，十六进制
     */
    public static String md5(String text) {
        try {
            // String.valueOf turns null into "null", so md5(null) hashes those four characters.
            return toHex(MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            MLog.w("FileUtils", "", e);
            // The fallback is the decimal String hashCode, not 32 hex digits.
            return String.valueOf(String.valueOf(text).hashCode());
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff makes the byte unsigned: byte -1 becomes "ff" and 15 becomes "0f".
            sb.append(String.format(Locale.ENGLISH, "%02x", b & 0xff));
        }
        return sb.toString();
    }
}
