package com.huawei.it.common.framework.service.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maker's framework class
 * com.huawei.it.common.framework.service.cache.CacheProvider: named in-memory caches in this JVM,
 * each bounded in size (least recently used goes first) with entries that expire by idle and
 * live time unless the cache is eternal.
 */
public class CacheProvider {

	private static final CacheProvider INSTANCE = new CacheProvider();

	private final Map<String, LocalCache> caches = new ConcurrentHashMap<String, LocalCache>();

	public static CacheProvider getInstance() {
		return INSTANCE;
	}

	public void init(CacheParam[] cacheParams) {
		for (CacheParam param : cacheParams) {
			caches.put(param.getCacheName(), new LocalCache(param));
		}
	}

	public Object getLocal(String cacheName, Object key) {
		LocalCache cache = caches.get(cacheName);
		return cache == null ? null : cache.get(key);
	}

	/**
	 * @param liveSeconds how long this entry lives, 0 for the cache's own live time
	 */
	public void putLocal(String cacheName, Object key, Object value, long liveSeconds) {
		LocalCache cache = caches.get(cacheName);
		if (cache == null) {
			throw new IllegalStateException("cache " + cacheName + " is not initialized");
		}
		cache.put(key, value, liveSeconds);
	}

	private static final class Entry {
		final Object value;
		final long created = System.currentTimeMillis();
		final long liveMillis;
		long lastAccess = created;

		Entry(Object value, long liveMillis) {
			this.value = value;
			this.liveMillis = liveMillis;
		}
	}

	private static final class LocalCache {
		private final CacheParam param;
		private final LinkedHashMap<Object, Entry> entries = new LinkedHashMap<Object, Entry>(16, 0.75f, true);

		LocalCache(CacheParam param) {
			this.param = param;
		}

		synchronized Object get(Object key) {
			Entry entry = entries.get(key);
			if (entry == null) {
				return null;
			}
			long now = System.currentTimeMillis();
			if (!param.isEternal() && (expired(entry.created, entry.liveMillis, now)
					|| expired(entry.lastAccess, param.getTimeToIdleSeconds() * 1000, now))) {
				entries.remove(key);
				return null;
			}
			entry.lastAccess = now;
			return entry.value;
		}

		synchronized void put(Object key, Object value, long liveSeconds) {
			long live = liveSeconds > 0 ? liveSeconds * 1000 : param.getTimeToLiveSeconds() * 1000;
			entries.put(key, new Entry(value, live));
			Iterator<Object> it = entries.keySet().iterator();
			while (entries.size() > param.getMaxElements() && it.hasNext()) {
				it.next();
				it.remove();
			}
		}

		private static boolean expired(long since, long millis, long now) {
			return millis > 0 && now - since >= millis;
		}
	}
}
