/*
 * Turns the compiled binary AndroidManifest.xml inside an APK into XML text by walking its chunks
 * in order. The string pool chunk fills a string list that later chunks index into. Namespace
 * chunks record prefixes and queue xmlns declarations, and start and end element chunks append
 * tags with their attributes. Chunks of other types are skipped by their size. The resulting text
 * is what PluginManifestUtil parses.
 */
package com.huawei.hae.mcloud.rt.pluginloader.utils;

import com.huawei.hae.mcloud.rt.helper.APKParserHelper;
import com.huawei.hae.mcloud.rt.utils.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 读取APK中编译后的二进制AndroidManifest.xml(AXML)，还原为XML文本
 */
public class XmlManifestReader {
    private static final int RES_STRING_POOL_TYPE = 0x0001;
    private static final int RES_XML_TYPE = 0x0003;
    private static final int RES_XML_START_NAMESPACE_TYPE = 0x0100;
    private static final int RES_XML_START_ELEMENT_TYPE = 0x0102;
    private static final int RES_XML_END_ELEMENT_TYPE = 0x0103;

    /**
     * As an int this is -1, the index that marks an absent string.
     */
    private static final int NO_INDEX = 0xFFFFFFFF;

    private static final int TYPE_STRING = 0x03;

    /**
     * 读取APK中的AndroidManifest.xml并转换为XML文本
     *
     * @param zipFile APK文件
     * @param entry   AndroidManifest.xml条目
     * @return XML文本
     */
    public static String getManifestXMLFromAPK(ZipFile zipFile, ZipEntry entry) throws IOException {
        // The whole entry is read into memory first, and the stream is closed even when decoding
        // throws.
        InputStream is = zipFile.getInputStream(entry);
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            IOUtils.dumpStream(is, bos);
            return decompressXML(bos.toByteArray());
        } finally {
            is.close();
        }
    }

    /**
     * 把二进制XML转换为XML文本
     */
    public static String decompressXML(byte[] data) throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        // All reads are little-endian, and the first 16-bit value must be the XML type or decoding
        // stops with an IOException.
        if ((buffer.getShort(0) & 0xFFFF) != RES_XML_TYPE) {
            throw new IOException("not a binary xml");
        }

        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        List<String> strings = new ArrayList<String>();
        Map<String, String> prefixes = new HashMap<String, String>();
        List<String[]> pendingNamespaces = new ArrayList<String[]>();

        // The first chunk starts right after the file header, whose size is read at byte 2, and
        // each pass then jumps by the chunk's own size. For example, a header of 8 followed by a
        // 500-byte string pool puts the next chunk at 508.
        int offset = buffer.getShort(2) & 0xFFFF;
        while (offset + 8 <= data.length) {
            int type = buffer.getShort(offset) & 0xFFFF;
            int headerSize = buffer.getShort(offset + 2) & 0xFFFF;
            int size = buffer.getInt(offset + 4);
            // A size under 8 would loop forever or read inside the header, and an overrun would
            // read past the data, so both stop decoding.
            if (size < 8 || offset + size > data.length) {
                throw new IOException("bad chunk at " + offset);
            }

            switch (type) {
                case RES_STRING_POOL_TYPE:
                    // Later string indexes refer to the most recent string pool read.
                    strings = Arrays.asList(APKParserHelper.readStringPool(buffer, offset));
                    break;
                case RES_XML_START_NAMESPACE_TYPE: {
                    String prefix = getString(strings, buffer.getInt(offset + 16));
                    String uri = getString(strings, buffer.getInt(offset + 20));
                    prefixes.put(uri, prefix);
                    // Declarations are queued, written on the next start element only and then
                    // cleared, so each xmlns appears once.
                    pendingNamespaces.add(new String[] { prefix, uri });
                    break;
                }
                case RES_XML_START_ELEMENT_TYPE: {
                    String name = getString(strings, buffer.getInt(offset + 20));
                    int attributeStart = buffer.getShort(offset + 24) & 0xFFFF;
                    int attributeSize = buffer.getShort(offset + 26) & 0xFFFF;
                    int attributeCount = buffer.getShort(offset + 28) & 0xFFFF;

                    xml.append('<').append(name);
                    for (String[] namespace : pendingNamespaces) {
                        xml.append(" xmlns:").append(namespace[0]).append("=\"").append(escape(namespace[1])).append('"');
                    }
                    pendingNamespaces.clear();

                    // Attributes begin attributeStart bytes after the element header and sit
                    // attributeSize bytes apart, so the loop does not assume a fixed record size.
                    int attributeOffset = offset + headerSize + attributeStart;
                    for (int i = 0; i < attributeCount; i++) {
                        int at = attributeOffset + i * attributeSize;
                        String namespaceUri = getString(strings, buffer.getInt(at));
                        String attributeName = getString(strings, buffer.getInt(at + 4));
                        int rawValue = buffer.getInt(at + 8);
                        int dataType = buffer.get(at + 15) & 0xFF;
                        int value = buffer.getInt(at + 16);

                        xml.append(' ');
                        // An attribute with no namespace or an empty prefix is written unprefixed;
                        // element names in start and end tags are always written unprefixed.
                        String prefix = namespaceUri != null ? prefixes.get(namespaceUri) : null;
                        if (prefix != null && prefix.length() > 0) {
                            xml.append(prefix).append(':');
                        }
                        xml.append(attributeName).append("=\"")
                                .append(escape(formatValue(strings, rawValue, dataType, value))).append('"');
                    }
                    // Every element gets a separate end tag, so empty elements are never written
                    // self-closing.
                    xml.append(">\n");
                    break;
                }
                case RES_XML_END_ELEMENT_TYPE: {
                    xml.append("</").append(getString(strings, buffer.getInt(offset + 20))).append(">\n");
                    break;
                }
                default:
                    // 资源ID表等其他块不影响XML文本
                    break;
            }
            offset += size;
        }
        return xml.toString();
    }

    private static String getString(List<String> strings, int index) {
        if (index == NO_INDEX || index < 0 || index >= strings.size()) {
            return null;
        }
        return strings.get(index);
    }

    private static String formatValue(List<String> strings, int rawValue, int dataType, int value) {
        // A raw string wins when present. Otherwise string-typed data is an index into the pool,
        // and any other type, such as a reference, is written as the signed decimal of its data
        // word.
        if (rawValue != NO_INDEX) {
            return getString(strings, rawValue);
        }
        // PluginManifestUtil读取的属性只有字符串和整数(priority)
        return dataType == TYPE_STRING ? getString(strings, value) : String.valueOf(value);
    }

    private static String escape(String value) {
        if (value == null) {
            return "";
        }
        // & is replaced first so the entities added afterwards are not escaped again; null becomes
        // an empty value.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
