/*
 * Stand-in for the maker's framework class com.huawei.it.common.framework.service.cache.CacheParam:
 * the settings of one named local cache; the stand-in keeps its name and size bound.
 */
package com.huawei.it.common.framework.service.cache;

public class CacheParam {

	private final String cacheName;
	private final long maxElements;

	public CacheParam(String cacheName, long maxElements, boolean eternal, long timeToIdleSeconds,
			long timeToLiveSeconds) {
		this.cacheName = cacheName;
		this.maxElements = maxElements;
	}

	String getCacheName() {
		return cacheName;
	}

	long getMaxElements() {
		return maxElements;
	}
}
