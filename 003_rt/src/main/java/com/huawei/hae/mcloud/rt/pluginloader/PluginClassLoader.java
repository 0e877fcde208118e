/*
 * Extends the dex class loader for a single plugin so that classes come from the parent loader
 * first and native libraries are resolved through extra library folders, asking the runtime
 * package for each file. Across all instances, a static map records which library names each
 * plugin has resolved. When another plugin has already taken a name, findLibrary stores this
 * plugin's copy under a name prefixed with the plugin name, so plugins that ship different
 * libraries with the same name do not collide.
 */
package com.huawei.hae.mcloud.rt.pluginloader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.hae.mcloud.bundle.log.LogTools;
import com.huawei.hae.mcloud.rt.utils.IOUtils;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 扩展DexClassLoader
 */
public class PluginClassLoader extends DexClassLoader {
    private static final String TAG = "PluginClassLoader";

    /** 插件的名称 */
    private String mPluginName;
    /** 应用上下文 */
    private Context mContext;

    /** 父classLoader */
    private ClassLoader mParent;

    /**
     * Static, so it is shared by every plugin loader; setRouterIntent and setRuntimePackageName
     * replace it, and getValidLibFile passes it as the package to ask for library files.
     */
    private static String sRuntimePackageName = "com.huawei.hae.mcloud.rt";

    /**
     * Insertion-ordered and free of duplicates, since File equality compares paths; findLibrary
     * scans the folders in the order they were added, and getNativeLibPath returns the first one.
     */
    private final Set<File> mAdditionLibPaths = new LinkedHashSet<File>();

    /** 用来存放插件so库的目下 */
    private File mLibCacheFolder;

    /**
     * The plugin name is appended, so each plugin gets its own preferences file.
     */
    private static final String PREF_NAME = "plugin_lib_versions_for_";

    private final SharedPreferences mPref;

    /**
     * Static and keyed by plugin name; each value holds the short library names (e.g. "foo", not
     * "libfoo.so") that the plugin resolved, and isSoLoadedByOtherPlugin reads it.
     */
    private static Map<String, Set<String>> mLoadedSoMap = new HashMap<String, Set<String>>();

    /**
     * 构造函数
     * 
     * @param context
     *            应用上下文
     * @param pluginName
     *            插件名称
     * @param dexPath
     *            插件文件路径
     * @param optimizedDirectory
     *            优化后dex文件的存放目录
     * @param parent
     *            上一级ClassLoader
     */
    public PluginClassLoader(Context context, String pluginName, String dexPath, String optimizedDirectory, ClassLoader parent) {
        // Default native search path: the app's native library folder, then the plugin's private
        // folder, joined by the platform path separator; super.findLibrary searches it in that
        // order.
        super(dexPath, optimizedDirectory, context.getApplicationInfo().nativeLibraryDir + File.pathSeparator
                + context.getDir(pluginName, Context.MODE_PRIVATE).getAbsolutePath(), parent);
        this.mParent = parent;
        this.mContext = context;
        this.mPluginName = pluginName;
        // The same folder as the second entry of the default native path; getDir creates it if it
        // is missing.
        this.mLibCacheFolder = context.getDir(mPluginName, Context.MODE_PRIVATE);
        mPref = context.getSharedPreferences(PREF_NAME + pluginName, Context.MODE_PRIVATE);
    }

    /**
     * A null path is ignored; the order of calls sets the search order in findLibrary.
     */
    public void addLibPath(String path) {
        if (path == null) {
            return;
        }

        mAdditionLibPaths.add(new File(path));
    }

    /**
     * 用来设置runtime的包名
     * 
     * @param intent
     *            打开模块的intent
     */
    public void setRouterIntent(Intent intent) {
        // A null intent, or one without an explicit component, leaves the runtime package
        // unchanged.
        ComponentName componentName = intent != null ? intent.getComponent() : null;
        if (componentName != null) {
            sRuntimePackageName = componentName.getPackageName();
        }
    }

    public static void setRuntimePackageName(String packageName) {
        sRuntimePackageName = packageName;
    }

    /**
     * 用来产生loadLibrary需要的path，将当前插件独有的路径搜索顺序需要在首位
     * 
     * @return so库加载路径
     */
    public String getNativeLibPath() {
        // listFiles returns null if the folder is not a directory or cannot be read, which is
        // treated as empty.
        File[] files = mLibCacheFolder.listFiles();

        if (files != null && files.length > 0) {
            return mLibCacheFolder.getAbsolutePath();
        }

        // With an empty cache folder, the first added path wins; for example, adding "/a" then
        // "/b" returns "/a". With no added paths, the empty cache folder is returned.
        Iterator<File> iter = mAdditionLibPaths.iterator();
        if (iter.hasNext()) {
            File file = iter.next();
            return file.getAbsolutePath();
        }
        return mLibCacheFolder.getAbsolutePath();
    }

    /**
     * 加载类，优先由父classloader加载
     * 
     * @param name
     *            class名称
     * @return 相应的class
     * @throws ClassNotFoundException
     */
    @Override
    public Class<?> loadClass(String name) throws ClassNotFoundException {
        // Always try the parent first.
        try {
            // Parent-first delegation; any Exception from the parent, not only
            // ClassNotFoundException, falls back to this plugin's own dex.
            return mParent.loadClass(name);
        } catch (Exception e) {
            return super.loadClass(name);
        }
    }

    /**
     * 加载lib库的优先级设置，优先从附加lib路径（经runtime获取）中加载；其次从父classloader加载；最后从自身缺省路径加载
     */
    @Override
    public String findLibrary(String name) {

        String foundLibPath = null;
        if (foundLibPath == null) {
            // Every folder is processed without breaking out of the loop, so the last folder that
            // yields a path decides the result.
            for (File dir : mAdditionLibPaths) {
                File file = new File(dir, System.mapLibraryName(name));

                // 不同插件可能依赖同名so库但实现却不同
                final String soNameWithPluginNamePrefix = mPluginName + "_" + file.getName();
                // For example, plugin "p" and library "foo" give "p_libfoo.so" in the same folder
                // as "libfoo.so".
                File fileWithPluginNamePrefix = new File(file.getParent(), soNameWithPluginNamePrefix);

                // 1:从runtime中获取原始文件名的lib库
                file = getValidLibFile(file);

                // 有其它插件已经加载相同名字的so库。将新配置的文件重命名，则加入前缀保存
                if (isSoLoadedByOtherPlugin(name)) {
                    // The runtime has no plain-named file, so the prefixed file is tried; continue
                    // skips the rename step.
                    if (file == null) {
                        file = getValidLibFile(fileWithPluginNamePrefix);
                        if (file != null) {
                            foundLibPath = file.getAbsolutePath();
                        }
                        continue;
                    }

                    // An old prefixed file is removed first so the rename has a free target.
                    if (fileWithPluginNamePrefix.exists()) {
                        fileWithPluginNamePrefix.delete();
                    }
                    // Moves the runtime-supplied file to the prefixed name; if the rename fails,
                    // this folder adds no path.
                    boolean ret = file.renameTo(fileWithPluginNamePrefix);
                    if (ret) {
                        foundLibPath = fileWithPluginNamePrefix.getAbsolutePath();
                    }
                } else {
                    // 2:使用原始文件名的lib库
                    if (file != null) {
                        foundLibPath = file.getAbsolutePath();
                    } else {
                        // 3:最后采用带有插件名前缀的文件名加载
                        file = getValidLibFile(fileWithPluginNamePrefix);
                        if (file != null) {
                            // No other plugin holds this name, so the prefixed file is renamed
                            // back to the plain name; if that fails, the prefixed path is used as
                            // is.
                            File plainNameFile = new File(dir, System.mapLibraryName(name));
                            boolean ret = file.renameTo(plainNameFile);
                            if (ret) {
                                foundLibPath = plainNameFile.getAbsolutePath();
                            } else {
                                foundLibPath = file.getAbsolutePath();
                            }
                        }
                    }
                }
            }
        }

        // The parent is asked only when it is a dex-based loader and no added folder produced a
        // path.
        if (foundLibPath == null && mParent instanceof BaseDexClassLoader) {
            foundLibPath = ((BaseDexClassLoader) mParent).findLibrary(name);
        }

        // 4:从自身缺省路径中加载
        if (foundLibPath == null) {
            foundLibPath = super.findLibrary(name);
        }
        // Records the library under this plugin, so other plugins later see the name as taken and
        // use prefixed copies.
        if (foundLibPath != null) {
            Set<String> soSets = mLoadedSoMap.get(mPluginName);
            if (soSets == null) {
                soSets = new HashSet<String>();
            }
            soSets.add(name);
            mLoadedSoMap.put(mPluginName, soSets);
        }
        LogTools.getInstance().d(TAG, "findLibrary: " + name + ", with path=" + foundLibPath);
        return foundLibPath;
    }

    /**
     * 尝试从runtime获取lib文件
     * 
     * @param origLibFile
     *            原始的文件
     * @return 若获取成功则返回新的文件，否在返回null
     */
    private File getValidLibFile(File origLibFile) {
        // Returns the path the runtime reports for this file, or null when the runtime has none,
        // in which case callers fall back to other names or sources.
        final String libFilePath = IOUtils.getFilePathFromRuntime(mContext, sRuntimePackageName, origLibFile.getAbsolutePath(), mPluginName, false);
        if (libFilePath != null) {
            LogTools.getInstance().d(TAG, "Lib file [" + origLibFile.getName() + "] updated.");
            return new File(libFilePath);
        }
        return null;
    }

    /**
     * Both streams are closed in the finally block whether or not the copy succeeds; any Exception
     * is logged and reported as false.
     */
    private boolean copy(File src, File dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            IOUtils.dumpStream(in, out);
            return true;
        } catch (Exception e) {
            LogTools.getInstance().d(TAG, "failed to copy lib file: " + src.getName(), e);
            return false;
        } finally {
            IOUtils.closeSilently(in);
            IOUtils.closeSilently(out);
        }
    }

    /**
     * 判断当前so库是否被其他插件加载过
     * 
     * @param soName
     *            要加载的so库名称
     * @return true 已加载 false 还没加载过
     */
    private boolean isSoLoadedByOtherPlugin(String soName) {
        for (String pluginName : mLoadedSoMap.keySet()) {
            // This plugin's own entry is skipped, so loading its own library again never counts as
            // a collision.
            if (!mPluginName.equals(pluginName)) {
                Set<String> soSets = mLoadedSoMap.get(pluginName);
                if (soSets != null && soSets.contains(soName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
