/*
 * Keeps calls that share a session id, sid in the HAE header map, on an address they used within
 * the last five minutes. A process-local cache named client_sid maps each sid to a set of address
 * maps stamped with access_time. Stale entries are ignored on read and dropped on write. execute
 * prefers a cached address still present in urlList, or else keeps the address already in
 * addressMap, then stamps and caches that choice and sets url and urlType.
 */
package com.huawei.hae.ws.client.policy.impl;

import com.huawei.hae.ws.client.policy.ClientPolicy;
import com.huawei.hae.ws.client.policy.IPolicy;
import com.huawei.hae.ws.client.policy.PolicyInputInfo;
import com.huawei.it.common.exception.ApplicationException;
import com.huawei.it.common.framework.service.cache.CacheParam;
import com.huawei.it.common.framework.service.cache.CacheProvider;
import com.huawei.it.common.framework.service.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 连续性策略
 * <p/>
 * <p/>
 */
public class StickinessPolicyImpl extends ClientPolicy implements IPolicy {

	private static final Logger LOGGER = Logger.getLogger(StickinessPolicyImpl.class);

	private static final String CACHE_NAME = "client_sid";
	private static final String TIME_KEY = "access_time";

	// 5分钟
	private static final long TIME_OUT = 300000;

	static {
		// Runs once when the class loads, so the cache exists before any execute call.
		CacheParam[] cacheParamArr = new CacheParam[] {
		new CacheParam(CACHE_NAME, 1000000L, false, 0L, 0L),
		};
		CacheProvider.getInstance().init(cacheParamArr);
	}

	@Override
	public Object execute(PolicyInputInfo policyInputInfo) throws ApplicationException {
		List urlList = policyInputInfo.getUrlList();
		Map addressMap = loadBalance(policyInputInfo.getHaeMap(), urlList, policyInputInfo);

		String urlType = (String) addressMap.get("url_type");
		String url = (String) addressMap.get("url");

		policyInputInfo.setUrl(url);
		policyInputInfo.setUrlType(urlType);
		return null;
	}

	private static Map loadBalance(Map haeHeadMap, List urlList, PolicyInputInfo policyInputInfo) {
		String sid = (String) haeHeadMap.get("sid");

		// The default is the address the list policy already chose, so addressMap must be set
		// before this runs.
		Map rtMap = policyInputInfo.getAddressMap();

		boolean isRandom = true;

		if (StringUtils.isNotBlank(sid)) {
			List<Map> sidUrlList = getSidUrlList(sid);

			if (!CommonUtil.isEmpty(sidUrlList)) {
				// When several cached maps match urlList, the last match wins; a cached map whose
				// url is no longer in urlList is skipped.
				for (Map map : sidUrlList) {
					String url = (String) map.get("url");

					int length = urlList.size();
					for (int i = 0; i < length; i++) {
						Map addressMap = (Map) urlList.get(i);
						String address = (String) addressMap.get("url");

						// 有相同的地址
						if (url.equals(address)) {
							// The cached map itself is returned, so its access_time is refreshed
							// below.
							rtMap = map;

							if (LOGGER.isDebugEnabled()) {
								LOGGER.debug(new StringBuilder().append("==use sid and random load balance==")
										.append("addressMap:").append(rtMap).toString());
							}
							isRandom = false;
						}
					}
				}
			}
		}

		// This changes the chosen map in place, which is an element of urlList or of the cached
		// set.
		rtMap.put(TIME_KEY, System.currentTimeMillis());

		if (StringUtils.isNotBlank(sid)) {
			saveToCache(sid, rtMap);
		}

		if (isRandom && LOGGER.isDebugEnabled()) {
			LOGGER.debug(new StringBuilder().append("==use random load balance==:").append(rtMap).toString());
		}

		return rtMap;
	}

	private static void saveToCache(String sid, Map addressMap) {
		Object obj = CacheProvider.getInstance().getLocal(CACHE_NAME, sid);
		Set<Map> existSet = null;
		if (null == obj) {
			existSet = new HashSet<Map>();
		} else {
			existSet = (Set<Map>) obj;
		}

		// Expired maps are pruned on write. Example: with maps stamped 100000 ms and 400000 ms
		// ago, only the first is kept, and addressMap is added to it.
		Set newSet = new HashSet(existSet.size());
		for (Map map : existSet) {
			long time = (Long) map.get(TIME_KEY);
			if ((System.currentTimeMillis() - time) <= TIME_OUT) {
				newSet.add(map);
			}
		}

		newSet.add(addressMap);
		CacheProvider.getInstance().putLocal(CACHE_NAME, sid, newSet, 0);
	}

	private static List getSidUrlList(String sid) {
		Object obj = CacheProvider.getInstance().getLocal(CACHE_NAME, sid);
		// No cache entry gives an empty list, which leaves loadBalance on the default address.
		if (obj == null) {
			return new ArrayList();
		} else {
			Set<Map> cachedSet = (Set<Map>) obj;

			List rtList = new ArrayList();
			for (Map map : cachedSet) {
				long time = (Long) map.get(TIME_KEY);
				// Uses the same five-minute window as saveToCache, so a map 300001 ms old is
				// skipped.
				if ((System.currentTimeMillis() - time) <= TIME_OUT) {
					rtList.add(map);
				}
			}

			return rtList;
		}
	}
}
