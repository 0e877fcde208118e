/*
 * Process-wide cache in front of the login storages. Users are kept in memory per group and loaded
 * from the matching Storage on a cache miss, while credentials go straight to storage. An empty or
 * null group maps to the "defaultGroup" cache key and to the ungrouped storage. saveUser and
 * saveLogin act on the Login last passed to setLogin, so setLogin must come first. clear drops
 * that Login along with the group's cached user and stored data.
 */
package com.huawei.hae.mcloud.bundle.base.login.model.storage;

import com.huawei.hae.mcloud.bundle.base.login.Login;
import com.huawei.hae.mcloud.bundle.base.login.model.User;
import com.huawei.hae.mcloud.bundle.base.util.AppUtils;
import com.huawei.hae.mcloud.bundle.base.util.MapUtils;
import com.huawei.hae.mcloud.bundle.base.util.StringUtils;
import com.huawei.hae.mcloud.bundle.log.MLog;

import java.util.Map;

public class StorageManager {
    private static final StorageManager instance = new StorageManager();

    private static final String DEFAULT_GROUP = "defaultGroup";

    private Login login;
    /**
     * In-memory users keyed by group name, with an empty group stored under DEFAULT_GROUP. Entries
     * stay until clear removes them or setUser replaces them.
     */
    private Map<String, User> users;

    private StorageManager() {
        users = MapUtils.newMap();
    }

    public static StorageManager getInstance() {
        return instance;
    }

    public User getUser(String group) {
        User user = null;
        //判断group是否为空，如果为空，则使用defaultGroup作为查询key
        if (StringUtils.isEmpty(group)) {
            user = users.get(DEFAULT_GROUP);
        } else {
            user = users.get(group);
        }
        //判断缓存中是否有USER信息，如果有，则直接返回;如果没有，则调用USER存储策略类获取用户信息并放入缓存。
        if (user == null) {
            // Passes the original group, not DEFAULT_GROUP, so an empty group reaches the
            // ungrouped storage. A null result is not cached, so each later call reads storage
            // again until a user is found.
            user = StorageFactory.createStorage(group).getUser();
            if (user != null) {
                if (StringUtils.isEmpty(group)) {
                    users.put(DEFAULT_GROUP, user);
                } else {
                    users.put(group, user);
                }
            }
        }
        return user;
    }

    public void setUser(User user, String group) {
        if (StringUtils.isEmpty(group)) {
            group = DEFAULT_GROUP;
        }
        // Only updates the cache. Nothing reaches storage until saveUser is called with a Login of
        // the same group.
        users.put(group, user);
    }

    public void saveUser() {
        String loginGroup = login.getGroup();
        if (StringUtils.isEmpty(loginGroup)) {
            loginGroup = DEFAULT_GROUP;
        }
        User user = users.get(loginGroup);
        // Reads the cache under the normalized key but hands the raw group to the factory. For
        // example, group null reads users["defaultGroup"] and writes to the ungrouped storage.
        StorageFactory.createStorage(login.getGroup()).saveUser(user);
    }

    public void clear(String group) {
        if (StringUtils.isEmpty(group)) {
            users.remove(DEFAULT_GROUP);
        } else {
            users.remove(group);
        }
        // The current Login is dropped whichever group is cleared.
        login = null;
        StorageFactory.createStorage(group).clear();
    }

    public Login getLogin(String group) {
        return StorageFactory.createStorage(group).getLogin();
    }

    public void setLogin(Login login) {
        this.login = login;
    }

    public void saveLogin(String publicKey) {
        StorageFactory.createStorage(login.getGroup()).saveLogin(login, publicKey);
    }

    static class StorageFactory {
        /**
         * Static, so one Storage per group is created and reused for the life of the process.
         */
        private static Map<String, Storage> storages = MapUtils.newMap();
        /**
         * Key for the ungrouped storage. An empty string is never a group's key, since an empty
         * group goes through the first branch, so a group named "default" gets its own storage.
         */
        private static final String defaultStorage = "";

        static Storage createStorage(String group) {
            Storage storage = null;
            if (StringUtils.isEmpty(group)) {
                storage = storages.get(defaultStorage);
                if (storage == null) {
                    if (AppUtils.isArmCPU()) {
                        try {
                            Class<?> armClz = Class.forName("com.huawei.hae.lark.mdm.ArmStorage");
                            // Loaded by name so the class is only needed at run time. Any failure,
                            // such as the class being absent, falls through to X86Storage.
                            storage = (Storage) armClz.newInstance();
                            MLog.p("Login", "use ArmStorage");
                        } catch (Exception e) {
                            MLog.p("Login", "you does not compile lark-mdm.jar");
                            storage = new X86Storage();
                            MLog.p("Login", "use X86Storage");
                        }
                    } else {//x86用户密码/USER存在系统leanbus sharepreference中
                        storage = new X86Storage();
                        MLog.p("Login", "use X86Storage");
                    }
                    storages.put(defaultStorage, storage);
                }
            } else {
                //用户密码/USER存在leanbus sharepreference中
                storage = storages.get(group);
                if (storage == null) {
                    storage = new X86StorageSupportGroup(group);
                    storages.put(group, storage);
                    MLog.p("Login", "use X86StorageSupportGroup");
                }
            }
            return storage;
        }
    }
}
