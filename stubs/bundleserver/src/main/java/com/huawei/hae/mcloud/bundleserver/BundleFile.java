/*
 * Stand-in for the bundle server's package store (the server itself is outside this program): one bundle file of the
 * served folder, described by what its binary AndroidManifest.xml holds, read with Debian's aapt
 * (`aapt dump badging` for package, versions and titles, `aapt dump xmltree` for the <meta-data> the runtime reads).
 */
package com.huawei.hae.mcloud.bundleserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class BundleFile {

    /** bundle type meta-data, read by rt/helper/BundleHelper.getBundleTypeFromMetaData */
    static final String META_BUNDLE_TYPE = "com.huawei.hae.mcloud.BUNDLE_TYPE";

    /** the bundle's service aliases, comma separated */
    static final String META_SERVICES_ALIAS = "com.huawei.hae.mcloud.SERVICES_ALIAS";

    private static final Pattern PACKAGE = Pattern.compile(
            "package: name='([^']*)' versionCode='(\\d*)' versionName='([^']*)'.*");
    private static final Pattern LABEL = Pattern.compile("application-label(-zh[-\\w]*)?:'(.*)'");
    private static final Pattern ELEMENT = Pattern.compile("\\s*E: ([\\w-]+) .*");
    private static final Pattern STRING_ATTR = Pattern.compile("\\s*A: android:(\\w+)\\(0x\\w+\\)=\"(.*)\" \\(Raw: .*");
    private static final Pattern INT_ATTR = Pattern.compile("\\s*A: android:(\\w+)\\(0x\\w+\\)=\\(type 0x1[0-9a-f]\\)0x([0-9a-f]+)");

    final File file;
    final long stamp;
    String packageName;
    long versionCode;
    String versionName;
    String nameEn;
    String nameZh;
    /** numeric BUNDLE_TYPE, or null when the meta-data is missing or names the type */
    Integer bundleType;
    final List<String> aliases = new ArrayList<String>();
    String md5;

    private BundleFile(File file) {
        this.file = file;
        this.stamp = file.lastModified() ^ file.length();
    }

    /** Reads the bundle, or returns null when aapt can't read a manifest from the file. */
    static BundleFile read(File file) throws IOException, InterruptedException {
        BundleFile b = new BundleFile(file);
        for (String line : aapt("dump", "badging", file.getPath())) {
            Matcher m = PACKAGE.matcher(line);
            if (m.matches()) {
                b.packageName = m.group(1);
                b.versionCode = m.group(2).isEmpty() ? 0 : Long.parseLong(m.group(2));
                b.versionName = m.group(3);
            } else if ((m = LABEL.matcher(line)).matches()) {
                if (m.group(1) == null) {
                    b.nameEn = m.group(2);
                } else if (b.nameZh == null) {
                    b.nameZh = m.group(2);
                }
            }
        }
        if (b.packageName == null) {
            return null;
        }
        // meta-data name/value pairs and a plain-string application label from the manifest tree
        Map<String, String> metaData = new HashMap<String, String>();
        String element = null;
        String name = null;
        for (String line : aapt("dump", "xmltree", file.getPath(), "AndroidManifest.xml")) {
            Matcher m = ELEMENT.matcher(line);
            if (m.matches()) {
                element = m.group(1);
                name = null;
                continue;
            }
            String attr = null;
            String value = null;
            if ((m = STRING_ATTR.matcher(line)).matches()) {
                attr = m.group(1);
                value = m.group(2);
            } else if ((m = INT_ATTR.matcher(line)).matches()) {
                attr = m.group(1);
                value = String.valueOf(Long.parseLong(m.group(2), 16));
            }
            if ("meta-data".equals(element) && "name".equals(attr)) {
                name = value;
            } else if ("meta-data".equals(element) && "value".equals(attr) && name != null) {
                metaData.put(name, value);
            } else if ("application".equals(element) && "label".equals(attr) && (b.nameEn == null || b.nameEn.isEmpty())) {
                b.nameEn = value;
            }
        }
        if (b.nameZh == null) {
            b.nameZh = b.nameEn;
        }
        String type = metaData.get(META_BUNDLE_TYPE);
        if (type != null && type.matches("-?\\d+")) {
            b.bundleType = Integer.valueOf(type);
        }
        String aliases = metaData.get(META_SERVICES_ALIAS);
        if (aliases != null) {
            for (String alias : aliases.split(",")) {
                if (!alias.trim().isEmpty()) {
                    b.aliases.add(alias.trim());
                }
            }
        }
        b.md5 = md5(file);
        return b;
    }

    /** The names the server finds this bundle by: its service aliases and its package name. */
    boolean isKnownAs(String key) {
        return aliases.contains(key) || packageName.equals(key);
    }

    /** The alias the bundle is listed under: its first service alias, else its package name. */
    String alias() {
        return aliases.isEmpty() ? packageName : aliases.get(0);
    }

    private static List<String> aapt(String... args) throws IOException, InterruptedException {
        String[] command = new String[args.length + 1];
        command[0] = "aapt";
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return process.waitFor() == 0 ? List.of(out.split("\n")) : new ArrayList<String>();
    }

    private static String md5(File file) throws IOException {
        try (InputStream in = Files.newInputStream(file.toPath())) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte x : digest.digest()) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
