/*
 * Fetches and parses one WSDL URL with the Axis parser, at most once per instance, and keeps the
 * resulting WSDLDefinition. parser() uses a volatile flag as a fast path and a lock, acquired with
 * a 15-second limit, as the slow path. The flag is set only after wsdlDefinition is assigned, so
 * any thread that sees it true also sees the definition. createdTime is read by WSDLCache to
 * decide when to discard the instance.
 */
package com.huawei.hae.ws.client;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.axis.wsdl.gen.Parser;
import org.apache.log4j.Logger;

/**
 * WSDL 解析封装
 */
public class WSDLParser {

	private static final Logger logger = Logger.getLogger(WSDLParser.class);

	// 重入锁
	private final ReentrantLock _lock = new ReentrantLock();

	private volatile boolean parseFinished = false;

	public boolean isParserFish() {
		return parseFinished;
	}

	// 连接Or获得WSDL地址超时时间
	private final int default_timeout = 15;

	// WSDL服务URL
	private String wsdlURL;

	// WSDL定义对象
	private volatile WSDLDefinition wsdlDefinition;

	// WSDLParser创建时间
	private long createdTime;

	/**
	 * @param wsdlURL
	 */
	public WSDLParser(String wsdlURL) {
		super();
		this.wsdlURL = wsdlURL;
		this.createdTime = System.currentTimeMillis();
	}

	/**
	 * @return the wsdlURL
	 */
	public String getWsdlURL() {
		return wsdlURL;
	}

	/**
	 * @param wsdlURL
	 *            the wsdlURL to set
	 */
	public void setWsdlURL(String wsdlURL) {
		this.wsdlURL = wsdlURL;
	}

	/**
	 * @return the wsdlDefinition
	 */
	public WSDLDefinition getWsdlDefinition() {
		return wsdlDefinition;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	/**
	 * 解析WSDL
	 * 
	 * @throws ISoapException
	 */
	public void parser() throws ISoapException {

		if (isParserFish()) {
			return;
		}

		try {

			// Threads waiting here give up after 15 seconds with ISoapException rather than
			// blocking on a slow download.
			if (!_lock.tryLock(default_timeout, TimeUnit.SECONDS)) {
				throw new ISoapException("endpoint[" + wsdlURL + "]获得WSDL超时" + default_timeout + "秒退出");
			}

			try {
				// Checked again because the thread that held the lock earlier may already have
				// finished parsing.
				if (!isParserFish()) {
					Parser parser = new Parser();
					// 10秒
					parser.setTimeout(10 * 1000);
					// 解析WSDL地址
					parser.run(wsdlURL);
					// A failure anywhere before this point leaves parseFinished false, so the next
					// call tries again.
					wsdlDefinition = new WSDLDefinition(parser.getCurrentDefinition());
					parseFinished = true;
				}
			} catch (InterruptedException e) {
				logger.error(e);
				throw new ISoapException("endpoint[" + wsdlURL + "]访问异常:" + e.getMessage(), e);
			} catch (Exception e) {
				logger.error(e);
				throw new ISoapException("endpoint[" + wsdlURL + "]访问异常:" + e.getMessage(), e);
			} catch (Throwable e) {
				logger.error(e);
				throw new ISoapException("endpoint[" + wsdlURL + "]访问异常:" + e.getMessage(), e);
			} finally {
				_lock.unlock();
			}
		} catch (InterruptedException e) {
			// Reached when the thread is interrupted while waiting for the lock; the message
			// appends this instance's hash code.
			throw new ISoapException("endpoint[" + wsdlURL + "]访问异常:" + e.getMessage() + hashCode());
		}
	}

}
