package com.huawei.it.common.framework.service.cache;

/**
 * Stand-in for the maker's framework class com.huawei.it.common.framework.service.cache.CacheParam:
 * the settings of one named local cache (size bound, eternal flag, idle and live seconds, 0 for
 * none).
 */
public class CacheParam {

	private final String cacheName;
	private final long maxElements;
	private final boolean eternal;
	private final long timeToIdleSeconds;
	private final long timeToLiveSeconds;

	public CacheParam(String cacheName, long maxElements, boolean eternal, long timeToIdleSeconds,
			long timeToLiveSeconds) {
		this.cacheName = cacheName;
		this.maxElements = maxElements;
		this.eternal = eternal;
		this.timeToIdleSeconds = timeToIdleSeconds;
		this.timeToLiveSeconds = timeToLiveSeconds;
	}

	String getCacheName() {
		return cacheName;
	}

	long getMaxElements() {
		return maxElements;
	}

	boolean isEternal() {
		return eternal;
	}

	long getTimeToIdleSeconds() {
		return timeToIdleSeconds;
	}

	long getTimeToLiveSeconds() {
		return timeToLiveSeconds;
	}
}
