/*
 * Stand-in for the maker's framework class
 * com.huawei.it.common.framework.service.cache.CacheProvider: named in-memory caches in this JVM,
 * each bounded in size (least recently used goes first). Entries do not expire: the callers' caches
 * set no idle or live time.
 */
package com.huawei.it.common.framework.service.cache;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheProvider {

	private static final CacheProvider INSTANCE = new CacheProvider();

	private final Map<String, Map<Object, Object>> caches = new ConcurrentHashMap<String, Map<Object, Object>>();

	public static CacheProvider getInstance() {
		return INSTANCE;
	}

	public void init(CacheParam[] cacheParams) {
		for (final CacheParam param : cacheParams) {
			caches.put(param.getCacheName(), Collections.synchronizedMap(new LinkedHashMap<Object, Object>(16, 0.75f, true) {
				private static final long serialVersionUID = 1L;

				@Override
				protected boolean removeEldestEntry(Map.Entry<Object, Object> eldest) {
					return size() > param.getMaxElements();
				}
			}));
		}
	}

	public Object getLocal(String cacheName, Object key) {
		Map<Object, Object> cache = caches.get(cacheName);
		return cache == null ? null : cache.get(key);
	}

	public void putLocal(String cacheName, Object key, Object value, long liveSeconds) {
		caches.get(cacheName).put(key, value);
	}
}
