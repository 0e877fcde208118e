/*
 * Static file helpers for copying or moving a file, deleting a tree, measuring a tree's size and
 * extracting zip entries. The zip helpers share extract, which creates parent folders and
 * overwrites the target.
 */
package com.huawei.hae.mcloud.rt.utils;

import com.huawei.hae.mcloud.bundle.log.LogTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 文件工具.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * 拷贝文件，目标目录不存在时创建，目标文件已存在时覆盖（新版本bundle替换同名的旧文件）.
     *
     * @param deleteSource 拷贝成功后是否删除源文件（移动），如升级目录中的bundle安装后即移走
     */
    public static boolean copyFile(String srcPath, String targetPath, boolean deleteSource) {
        File target = new File(targetPath);
        File parent = target.getParentFile();
        // Missing parent folders are created; a failed mkdirs is not checked and shows up as an
        // exception when the output is opened.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcPath);
            out = new FileOutputStream(target);
            IOUtils.dumpStream(in, out);
            // The input is closed before the source is deleted. The delete result is ignored, so a
            // move can return true while the source remains.
            if (deleteSource) {
                IOUtils.closeSilently(in);
                new File(srcPath).delete();
            }
            return true;
        } catch (Exception e) {
            LogTools.getInstance().e(TAG, "copyFile from " + srcPath + " to " + targetPath + " failed", e);
            // On failure the target may already be partly written, and it is not removed.
            return false;
        } finally {
            IOUtils.closeSilently(in);
            IOUtils.closeSilently(out);
        }
    }

    /**
     * 删除文件或目录（含其内容）.
     */
    public static void deleteFolder(String path) {
        if (path != null) {
            delete(new File(path));
        }
    }

    /**
     * Children are deleted before the folder itself because a non-empty directory cannot be
     * deleted; listFiles is null for plain files and missing paths, so those only get a delete
     * attempt.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * 文件或目录（递归）的大小，不存在时为0.
     */
    public static long getFileSize(String path) {
        return path == null ? 0 : size(new File(path));
    }

    /**
     * A folder holding files of 3 and 5 bytes plus a subfolder with a 2-byte file gives 10; a
     * missing path gives 0.
     */
    private static long size(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long total = 0;
        for (File child : children) {
            total += size(child);
        }
        return total;
    }

    /**
     * 把压缩包中的一项解压到目标目录.
     *
     * @return 解压出的文件路径，该项不存在或失败时为null
     */
    public static String unzipFile(String zipPath, String entryName, String targetFolder) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipPath);
            ZipEntry entry = zipFile.getEntry(entryName);
            if (entry == null) {
                return null;
            }
            // The entry's path is kept under the target folder, so lib/a.so goes to
            // targetFolder/lib/a.so.
            File target = new File(targetFolder, entryName);
            extract(zipFile, entry, target);
            return target.getAbsolutePath();
        } catch (Exception e) {
            LogTools.getInstance().e(TAG, "unzipFile " + entryName + " from " + zipPath + " failed", e);
            return null;
        } finally {
            IOUtils.closeSilently(zipFile);
        }
    }

    /**
     * 把压缩包中所有以extension结尾的项按原路径解压到目标目录.
     */
    public static void extractZipFileWithExtension(String zipPath, String extension, String targetFolder) throws Exception {
        // Unlike unzipFile, errors propagate to the caller, and entries extracted before the error
        // stay on disk.
        ZipFile zipFile = new ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Directory entries are skipped, and the extension match is a plain case-sensitive
                // suffix test.
                if (!entry.isDirectory() && entry.getName().endsWith(extension)) {
                    extract(zipFile, entry, new File(targetFolder, entry.getName()));
                }
            }
        } finally {
            IOUtils.closeSilently(zipFile);
        }
    }

    static void extract(ZipFile zipFile, ZipEntry entry, File target) throws Exception {
        // Parent folders are created for nested entry names, and an existing target file is
        // overwritten.
        target.getParentFile().mkdirs();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = zipFile.getInputStream(entry);
            out = new FileOutputStream(target);
            IOUtils.dumpStream(in, out);
        } finally {
            IOUtils.closeSilently(in);
            IOUtils.closeSilently(out);
        }
    }
}
