/*
 * Walks the text manifest produced by XmlManifestReader with a pull parser and records the intent
 * filters of each component in the bundle's resolve-info maps. State carries across events: the
 * manifest package, the current component tag and name, the ResolveInfo list being filled for that
 * component, and the intent filter that is currently open. An intent-filter start creates a
 * filter, its action, category and data children add to it, and its end turns it into a
 * ResolveInfo. That ResolveInfo reuses component info already filled from PackageInfo when there
 * is any. Services and receivers go to their own maps, while activities and activity aliases share
 * the activity maps.
 */
package com.huawei.hae.mcloud.rt.pluginloader.utils;

import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.PatternMatcher;
import android.util.Xml;

import com.huawei.hae.mcloud.rt.pluginloader.ApkPluginManager;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 从插件AndroidManifest.xml文本中读取Activity、Service、Receiver的IntentFilter，
 * 填入BundleInfo(无法通过PackageParser解析插件时使用)
 */
public class PluginManifestUtil {
    /**
     * Attributes are looked up by this namespace URI, so the text must declare it on some element,
     * as XmlManifestReader does from the namespace chunks.
     */
    private static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";

    /**
     * @param bundleInfo  插件信息，mActivityInfo/mServiceInfo/mReceiverInfo已由PackageInfo填好
     * @param manifestXml AndroidManifest.xml文本(见XmlManifestReader)
     */
    public static void setAttrs(ApkPluginManager.BundleInfo bundleInfo, String manifestXml)
            throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(manifestXml));

        String packageName = null;
        String componentTag = null;
        String componentName = null;
        List<ResolveInfo> resolveInfos = null;
        IntentFilter filter = null;

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                if ("manifest".equals(tag)) {
                    // The root tag sets the package before any component is seen, so relative
                    // component names can be completed.
                    packageName = parser.getAttributeValue(null, "package");
                } else if ("activity".equals(tag) || "activity-alias".equals(tag)
                        || "service".equals(tag) || "receiver".equals(tag)) {
                    componentTag = tag;
                    componentName = getFullName(packageName, getAndroidAttr(parser, "name"));
                    resolveInfos = new ArrayList<ResolveInfo>();
                    // The list is registered as soon as the component starts. A component with no
                    // filters still gets an empty entry, and a later component with the same name
                    // replaces the earlier list.
                    getResolveInfoMap(bundleInfo, tag).put(componentName, resolveInfos);
                } else if ("intent-filter".equals(tag) && resolveInfos != null) {
                    filter = new IntentFilter();
                    String priority = getAndroidAttr(parser, "priority");
                    if (priority != null) {
                        // Non-numeric priority text throws NumberFormatException out of setAttrs;
                        // XmlManifestReader writes integer values in decimal, so a priority of 100
                        // arrives as "100".
                        filter.setPriority(Integer.parseInt(priority));
                    }
                } else if (filter != null) {
                    addFilterData(filter, parser, tag);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                String tag = parser.getName();
                if ("intent-filter".equals(tag) && filter != null && resolveInfos != null) {
                    resolveInfos.add(buildResolveInfo(bundleInfo, packageName, componentTag, componentName, filter));
                    // Clearing the filter stops later tags from being added to a filter that is
                    // already finished.
                    filter = null;
                } else if (tag.equals(componentTag)) {
                    componentTag = null;
                    componentName = null;
                    resolveInfos = null;
                }
            }
            eventType = parser.next();
        }
    }

    private static void addFilterData(IntentFilter filter, XmlPullParser parser, String tag) {
        if ("action".equals(tag)) {
            filter.addAction(getAndroidAttr(parser, "name"));
        } else if ("category".equals(tag)) {
            filter.addCategory(getAndroidAttr(parser, "name"));
        } else if ("data".equals(tag)) {
            // Each attribute of a data tag is added on its own, so one tag can add a type, a
            // scheme, an authority and paths at once.
            String mimeType = getAndroidAttr(parser, "mimeType");
            if (mimeType != null) {
                try {
                    filter.addDataType(mimeType);
                } catch (IntentFilter.MalformedMimeTypeException e) {
                    // 非法的mimeType不加入
                }
            }
            String scheme = getAndroidAttr(parser, "scheme");
            if (scheme != null) {
                filter.addDataScheme(scheme);
            }
            String host = getAndroidAttr(parser, "host");
            if (host != null) {
                // A missing port attribute passes null, which IntentFilter treats as matching any
                // port.
                filter.addDataAuthority(host, getAndroidAttr(parser, "port"));
            }
            String path = getAndroidAttr(parser, "path");
            if (path != null) {
                // path, pathPrefix and pathPattern map to literal, prefix and simple-glob matchers
                // in that order.
                filter.addDataPath(path, PatternMatcher.PATTERN_LITERAL);
            }
            String pathPrefix = getAndroidAttr(parser, "pathPrefix");
            if (pathPrefix != null) {
                filter.addDataPath(pathPrefix, PatternMatcher.PATTERN_PREFIX);
            }
            String pathPattern = getAndroidAttr(parser, "pathPattern");
            if (pathPattern != null) {
                filter.addDataPath(pathPattern, PatternMatcher.PATTERN_SIMPLE_GLOB);
            }
        }
    }

    private static ResolveInfo buildResolveInfo(ApkPluginManager.BundleInfo bundleInfo, String packageName,
            String componentTag, String componentName, IntentFilter filter) {
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.filter = filter;
        if ("service".equals(componentTag)) {
            // Info filled from PackageInfo is reused by name. When the name is absent, as for an
            // activity-alias, a bare info holding only the name and package is made.
            ServiceInfo serviceInfo = bundleInfo.mServiceInfo.get(componentName);
            if (serviceInfo == null) {
                serviceInfo = new ServiceInfo();
                serviceInfo.name = componentName;
                serviceInfo.packageName = packageName;
            }
            resolveInfo.serviceInfo = serviceInfo;
        } else {
            Map<String, ActivityInfo> infoMap = "receiver".equals(componentTag) ? bundleInfo.mReceiverInfo : bundleInfo.mActivityInfo;
            ActivityInfo activityInfo = infoMap.get(componentName);
            if (activityInfo == null) {
                activityInfo = new ActivityInfo();
                activityInfo.name = componentName;
                activityInfo.packageName = packageName;
            }
            resolveInfo.activityInfo = activityInfo;
        }
        return resolveInfo;
    }

    private static Map<String, List<ResolveInfo>> getResolveInfoMap(ApkPluginManager.BundleInfo bundleInfo, String tag) {
        if ("service".equals(tag)) {
            return bundleInfo.mService;
        } else if ("receiver".equals(tag)) {
            return bundleInfo.mReceiver;
        }
        // Any tag other than service or receiver, including activity-alias, goes to the activity
        // map.
        return bundleInfo.mActivity;
    }

    private static String getAndroidAttr(XmlPullParser parser, String name) {
        return parser.getAttributeValue(ANDROID_NAMESPACE, name);
    }

    /**
     * ".Main"和"Main"补全为包名开头的类名
     */
    private static String getFullName(String packageName, String name) {
        // With no package known, the name is returned as given.
        if (name == null || packageName == null) {
            return name;
        }
        if (name.startsWith(".")) {
            return packageName + name;
        }
        // With package com.example, "Main" becomes com.example.Main, while "a.b.Main" already
        // contains a dot and stays unchanged.
        if (name.indexOf('.') < 0) {
            return packageName + "." + name;
        }
        return name;
    }
}
