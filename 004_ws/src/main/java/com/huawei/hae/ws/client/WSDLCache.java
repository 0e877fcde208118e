/*
 * Process-wide singleton that keeps one WSDLParser per WSDL path and replaces it once it is older
 * than the expiry window. getWSDLDefinition looks up or creates the parser, then asks it to parse;
 * a given parser instance fetches the WSDL only on its first successful parse. Creation goes
 * through one lock with a second lookup inside it, so concurrent misses for the same path build a
 * single parser.
 */
package com.huawei.hae.ws.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

/**
 * Cache of WSDL Parser For per WSDL URL
 */
public final class WSDLCache {

	private static final Logger LOGGER = Logger.getLogger(WSDLCache.class);

	// 重入锁
	private final ReentrantLock _lock = new ReentrantLock();

	private static final int DEFAULT_CACHE_SIZE = 200;
	// 缓存WSDL的对应Map ,Key是WSDL地址的相对路径
	private final Map<String, WSDLParser> _cache = new ConcurrentHashMap<String, WSDLParser>(DEFAULT_CACHE_SIZE);

	// 4小时后重新解析WSDL
	private static int expireTime = 4 * 60 * 60 * 1000;// 4hour

	private static final WSDLCache INSTANCE = new WSDLCache();

	/**
	 * Private Singleton constructor.
	 */
	private WSDLCache() {

	}

	public static WSDLCache getInstance() {

		return INSTANCE;

	}

	/**
	 * 依据wsdlURL
	 * 
	 * @param wsdlURL
	 * @return WSDLParser
	 */
	private WSDLParser getWSDLParser(String wsdlURL) {

		// 截取 wsdlURL后,提取wsdl的截取地址作为key
		// http://host.example:8765/ams/xrdBusinessHelperWebService?WSDL
		int index = wsdlURL.indexOf("http://");
		String key = null;
		// 相对路径的URL地址
		if (index == -1) {
			key = wsdlURL.substring(wsdlURL.indexOf("/"));
		} else {
			// 全路径URL地址
			key = wsdlURL.substring(index + 7);
			key = key.substring(key.indexOf("/"));
		}

		WSDLParser wParser = _cache.get(key);

		// An expired parser is replaced by a new, unparsed one rather than reset. On a hit, the
		// caller's URL is stored on the shared parser, and that URL is the one used if it still
		// has to parse.
		if (wParser == null || (System.currentTimeMillis() - wParser.getCreatedTime()) > expireTime) {
			try {
				// 加锁
				_lock.lock();
				// 二次查询
				wParser = _cache.get(key);
				// 为NULL或已过期才需要重新放入缓存
				if (wParser == null || (System.currentTimeMillis() - wParser.getCreatedTime()) > expireTime) {
					wParser = new WSDLParser(wsdlURL);
					_cache.put(key, wParser);
				}
			} finally {
				_lock.unlock();
			}
		} else {
			// 再次设置URL,以填充端口信息
			wParser.setWsdlURL(wsdlURL);
		}

		return wParser;
	}

	/**
	 * 获得WSDL的Definition
	 * 
	 * @param wsdlURL
	 *            WSDL的地址
	 * @return WSDLDefinition
	 * @throws ISoapException
	 */
	public WSDLDefinition getWSDLDefinition(String wsdlURL) throws ISoapException {

		long start = System.currentTimeMillis();

		// parser() returns at once after this instance has parsed, so only the first call for each
		// parser pays for fetching the WSDL.
		WSDLParser wParser = getWSDLParser(wsdlURL);
		// 再次调用解析接口
		wParser.parser();
		WSDLDefinition wsdlDefinition = wParser.getWsdlDefinition();

		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace("parserwsdl time:" + (System.currentTimeMillis()-start));
		}

		return wsdlDefinition;
	}

	/**
	 * 清除缓存中的wsdl
	 */
	public void clearAll() {
		_cache.clear();
	}

	/**
	 * 
	 * @param key
	 */
	public void clearOnly(String key) {
		// Takes the path key built by getWSDLParser, not the full URL.
		_cache.remove(key);
	}

	public int getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(int expireTime) {
		WSDLCache.expireTime = expireTime;
	}
}
