/*
 * Reads bundle package data from files without installing them. parseAndroidManifestXML walks the
 * chunks of a compiled manifest in order: the string pool chunk fills the table that later chunks
 * index into, start-element chunks are decoded into attribute bundles and copied into a
 * PackageInfo, and end-element chunks pop a tag stack that tells application-level meta-data
 * apart. readStringPool is the shared decoder for the pool format. loadInternalBundleResources
 * builds a Resources object over an apk using the host's display metrics and configuration.
 */
package com.huawei.hae.mcloud.rt.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * 读取bundle包信息：解析编译后的（二进制）AndroidManifest.xml，加载bundle的资源.
 */
public class APKParserHelper {

    /**
     * Chunk type codes of the binary XML format, plus the string pool flag bit that marks UTF-8
     * storage instead of UTF-16.
     */
    private static final int RES_STRING_POOL_TYPE = 0x0001;
    private static final int RES_XML_START_ELEMENT_TYPE = 0x0102;
    private static final int RES_XML_END_ELEMENT_TYPE = 0x0103;
    private static final int UTF8_FLAG = 1 << 8;

    /**
     * Data types of typed attribute values; any type not listed here is stored as its raw int.
     */
    private static final int TYPE_REFERENCE = 0x01;
    private static final int TYPE_STRING = 0x03;
    private static final int TYPE_FLOAT = 0x04;
    private static final int TYPE_INT_BOOLEAN = 0x12;

    /**
     * 把二进制AndroidManifest.xml解析为PackageInfo：包名、版本、application（类名、图标、标签、主题）及其meta-data.
     */
    public static PackageInfo parseAndroidManifestXML(String manifestPath) throws Exception {
        byte[] data;
        // Reads the whole file into memory. The loop also stops if read returns 0 or -1, which
        // leaves the rest of the buffer zeroed.
        InputStream in = new FileInputStream(manifestPath);
        try {
            // The file length is cast to int, so the buffer is sized by the length reported at
            // this moment.
            data = new byte[(int) new File(manifestPath).length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
        } finally {
            in.close();
        }
        // Binary XML is little-endian, so every multi-byte read goes through this byte order.
        ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        // Starts empty so that str returns null for any index seen before a string pool chunk.
        String[] strings = new String[0];
        PackageInfo info = new PackageInfo();
        ApplicationInfo app = new ApplicationInfo();
        info.applicationInfo = app;
        // Stack of open element names; its top is the parent of the element being read.
        java.util.ArrayDeque<String> tags = new java.util.ArrayDeque<String>();
        // Chunks start after the file header, whose size is stored at offset 2. For example, a
        // header size of 8 puts the first chunk at byte 8.
        int pos = buf.getShort(2) & 0xffff; // xml header size
        // Each chunk header holds its type (2 bytes), header size (2) and total size (4), so at
        // least 8 bytes must remain.
        while (pos + 8 <= data.length) {
            int type = buf.getShort(pos) & 0xffff;
            int headerSize = buf.getShort(pos + 2) & 0xffff;
            int size = buf.getInt(pos + 4);
            if (type == RES_STRING_POOL_TYPE) {
                strings = readStringPool(buf, pos);
            } else if (type == RES_XML_START_ELEMENT_TYPE) {
                // The element extension follows the chunk header: the name index is at +4, and the
                // attribute start, size and count are at +8, +10 and +12.
                int ext = pos + headerSize;
                String tag = str(strings, buf.getInt(ext + 4));
                int attrStart = buf.getShort(ext + 8) & 0xffff;
                int attrSize = buf.getShort(ext + 10) & 0xffff;
                int attrCount = buf.getShort(ext + 12) & 0xffff;
                Bundle attrs = new Bundle();
                for (int i = 0; i < attrCount; i++) {
                    // Attributes are fixed-size records. With start 20 and size 20, attribute 2
                    // begins 60 bytes after ext; its name index is at +4, its data type byte at
                    // +15 and its raw data at +16.
                    int a = ext + attrStart + i * attrSize;
                    String name = str(strings, buf.getInt(a + 4));
                    int dataType = buf.get(a + 15) & 0xff;
                    int value = buf.getInt(a + 16);
                    if (dataType == TYPE_STRING) {
                        attrs.putString(name, str(strings, value));
                    } else if (dataType == TYPE_INT_BOOLEAN) {
                        attrs.putBoolean(name, value != 0);
                    } else if (dataType == TYPE_FLOAT) {
                        attrs.putFloat(name, Float.intBitsToFloat(value));
                    } else if (dataType == TYPE_REFERENCE) {
                        attrs.putInt(name, value);
                        // A companion key marks the int as a resource id, so a referenced label
                        // can later be told apart from a literal string.
                        attrs.putBoolean(name + "#ref", true);
                    } else {
                        // Other types, such as decimal integers, are stored as their raw 32-bit
                        // data.
                        attrs.putInt(name, value);
                    }
                }
                if ("manifest".equals(tag)) {
                    // getInt gives 0 when versionCode is absent or was stored under another type.
                    info.packageName = attrs.getString("package");
                    info.versionCode = attrs.getInt("versionCode");
                    info.versionName = attrs.getString("versionName");
                    app.packageName = info.packageName;
                } else if ("application".equals(tag)) {
                    // A name starting with a dot is relative to the package, so .App in package
                    // a.b becomes a.b.App. This relies on the manifest element having been read
                    // first.
                    app.className = fullName(info.packageName, attrs.getString("name"));
                    app.name = app.className;
                    app.icon = attrs.getInt("icon");
                    app.theme = attrs.getInt("theme");
                    // A referenced label keeps its resource id; a literal label is kept as text,
                    // and a label of any other type gives null through getString.
                    if (attrs.containsKey("label#ref")) {
                        app.labelRes = attrs.getInt("label");
                    } else {
                        app.nonLocalizedLabel = attrs.getString("label");
                    }
                } else if ("meta-data".equals(tag) && "application".equals(tags.peek())) {
                    if (app.metaData == null) {
                        app.metaData = new Bundle();
                    }
                    String name = attrs.getString("name");
                    // value takes priority over resource; a resource reference arrives as its int
                    // id.
                    Object value = attrs.containsKey("value") ? attrs.get("value") : attrs.get("resource");
                    // A missing value, or one of any other type, is not added, although the
                    // metaData bundle has already been created.
                    if (value instanceof String) {
                        app.metaData.putString(name, (String) value);
                    } else if (value instanceof Boolean) {
                        app.metaData.putBoolean(name, (Boolean) value);
                    } else if (value instanceof Float) {
                        app.metaData.putFloat(name, (Float) value);
                    } else if (value instanceof Integer) {
                        app.metaData.putInt(name, (Integer) value);
                    }
                }
                // Pushed after processing so that the peek above still sees the parent. A null tag
                // pushes an empty string so that pushes and pops stay paired.
                tags.push(tag == null ? "" : tag);
            } else if (type == RES_XML_END_ELEMENT_TYPE) {
                // poll on an empty stack returns null rather than throwing, so an unmatched end
                // element is tolerated.
                tags.poll();
            }
            // A non-positive size would never advance pos, so parsing stops here instead of
            // looping forever.
            if (size <= 0) {
                break;
            }
            pos += size;
        }
        // Null means no manifest element with a package attribute was found.
        return info.packageName == null ? null : info;
    }

    /**
     * Null stays null, and only names that start with a dot get the package prefix.
     */
    private static String fullName(String packageName, String name) {
        if (name == null) {
            return null;
        }
        return name.startsWith(".") ? packageName + name : name;
    }

    /**
     * Any out-of-range index, including -1, maps to null.
     */
    private static String str(String[] strings, int index) {
        return index >= 0 && index < strings.length ? strings[index] : null;
    }

    /**
     * 读取二进制XML的字符串池块(pos为块的开始)，XmlManifestReader也用它.
     */
    public static String[] readStringPool(ByteBuffer buf, int pos) {
        // Offsets are relative to the chunk: the string count is at +8, the flags at +16 and the
        // start of the string data at +20. The offset table follows the chunk header.
        int count = buf.getInt(pos + 8);
        int flags = buf.getInt(pos + 16);
        int stringsStart = buf.getInt(pos + 20);
        int headerSize = buf.getShort(pos + 2) & 0xffff;
        boolean utf8 = (flags & UTF8_FLAG) != 0;
        String[] result = new String[count];
        for (int i = 0; i < count; i++) {
            // Each entry in the offset table is relative to the start of the string data.
            int p = pos + stringsStart + buf.getInt(pos + headerSize + i * 4);
            if (utf8) {
                // A UTF-8 entry begins with its character count in one or two bytes, skipped here,
                // then its byte length. A set high bit means the length takes two bytes, so 0x81
                // 0x05 gives 0x105 = 261.
                p += (buf.get(p) & 0x80) != 0 ? 2 : 1; // 字符数
                int len = buf.get(p) & 0xff;
                if ((len & 0x80) != 0) {
                    len = ((len & 0x7f) << 8) | (buf.get(p + 1) & 0xff);
                    p += 2;
                } else {
                    p += 1;
                }
                // Decodes straight from the backing array, which works because the buffer wraps
                // the whole file from offset 0.
                result[i] = new String(buf.array(), p, len, StandardCharsets.UTF_8);
            } else {
                // A UTF-16 entry stores its length in code units, in one or two 16-bit words, so
                // the byte count is len * 2.
                int len = buf.getShort(p) & 0xffff;
                if ((len & 0x8000) != 0) {
                    len = ((len & 0x7fff) << 16) | (buf.getShort(p + 2) & 0xffff);
                    p += 4;
                } else {
                    p += 2;
                }
                result[i] = new String(buf.array(), p, len * 2, StandardCharsets.UTF_16LE);
            }
        }
        return result;
    }

    /**
     * 加载bundle文件（apk）的资源.
     */
    public static Resources loadInternalBundleResources(Context context, String bundlePath) throws Exception {
        // The AssetManager is created and given the apk path through reflection on addAssetPath.
        // The returned Resources resolve ids from that apk, while density and locale come from the
        // host so they match the running app.
        AssetManager assetManager = AssetManager.class.newInstance();
        Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
        addAssetPath.invoke(assetManager, bundlePath);
        Resources hostResources = context.getResources();
        return new Resources(assetManager, hostResources.getDisplayMetrics(), hostResources.getConfiguration());
    }
}
