/*
 * Sends a REST request as an HTTP GET and checks the reply. The JSON parameter is split into its
 * INFO map and its BO value, and both are URL-encoded into the info and bo query parameters on the
 * endpoint. The request also carries the HAEHead header and, when asked, a Basic Authorization
 * header built from the uid and a computed token, which needs setToken to have been called first.
 * The status code goes to httpCode and the response HAEHead to respHaeHead. The body is returned
 * only for status 200 with a gateway status of 600; every other case throws.
 */
package com.huawei.hae.ws.client;

import com.huawei.hae.ws.util.SpanidHelper;
import com.huawei.it.common.exception.ApplicationException;
import com.huawei.it.common.framework.json.JSONUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.DeflateDecompressingEntity;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

import java.util.Base64;

/**
 * rest服务的访问客户端。
 **/
public class CommonGetRestProxy extends CommonRestProxy {

	private static final Logger LOGGER = Logger.getLogger(CommonGetRestProxy.class);

	/**
	 * 指定rest服务的请求endpoint地址。
	 * 
	 * @param endpoint
	 * @throws ApplicationException
	 */
	public CommonGetRestProxy(String endpoint) throws ApplicationException{
		super(endpoint);
	}

	public String execute(Object parameter, boolean isTokenAuth) throws ApplicationException {

		DefaultHttpClient httpclient = new DefaultHttpClient();

		HttpParams httpParam = httpclient.getParams();
		if (httpParam == null) {
			httpParam = new BasicHttpParams();
		}
		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(httpParam, this.getTimeout());
		// The same getTimeout value, in milliseconds, sets both the connect and the read timeout;
		// if setTimeout(null) was called, auto-unboxing throws NullPointerException here.
		HttpConnectionParams.setSoTimeout(httpParam, this.getTimeout());

		// The parameter must be a JSON String; any other type fails this cast with
		// ClassCastException.
		Map map = JSONUtils.json2Map((String) parameter);

		String param = JSONUtils.mapToJson((Map) map.get("INFO"));
		String postData = JSONUtils.object2Json(map.get("BO"));
		// 将报文进行URLEncoder编码
		try {
			// Encoding keeps braces, quotes and colons intact in the query string; for example
			// {"a":"1"} becomes %7B%22a%22%3A%221%22%7D.
			param = URLEncoder.encode(param, "utf-8");
			postData = URLEncoder.encode(postData, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			throw new ApplicationException(e1);
		}
		// 设置请求的路径和参数
		String finalURL = this.getEndpoint() + "?info=" + param + "&bo=" + postData;
		// 日志
		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace("final url" + ":" + finalURL);
		}
		// 设置要请求的路径
		HttpGet httpGet = new HttpGet(finalURL);

		if (isTokenAuth) {
			// 计算token
			String uid_token = null;
			try {

				// Without a prior setToken, getTokens throws IllegalArgumentException, which the
				// Throwable branch reports as A0000223; token computation failures are reported as
				// A0000222.
				uid_token = this.getTokens().getUid() + ":" + this.getToken();
			} catch (TokenException e) {
				LOGGER.error(e);
				throw new ApplicationException("A0000222", e);
			} catch (Throwable e) {
				LOGGER.error(e);
				throw new ApplicationException("A0000223", e);
			}

			// 日志，不记录token
			if (LOGGER.isTraceEnabled()) {
				LOGGER.trace("uid=" + this.getTokens().getUid());
			}
			Base64.Encoder encoder = Base64.getEncoder();
			String encode;
			try {
				// For example, uid u1 with the computed token t gives "u1:t", which encodes to
				// dTE6dA==.
				encode = encoder.encodeToString(uid_token.getBytes("utf-8"));
			} catch (UnsupportedEncodingException e) {

				LOGGER.error(e);
				throw new ApplicationException("A0000219", e);
			}

			String basic_encoded = "Basic " + this.replaceBlank(encode);

			httpGet.addHeader("Authorization", basic_encoded);
		}

		// Gzip and deflate are asked for here, and both are decompressed below.
		httpGet.addHeader("Accept-Encoding", "gzip, deflate");
		httpGet.addHeader("Accept-Language", "zh-cn,en;q=0.5");
		httpGet.addHeader("User-Agent",
				"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.1; Trident/4.0; aff-kingsoft-ciba; .NET4.0C; .NET4.0E; .NET CLR 2.0.50727; .NET CLR 3.0.04506.648; .NET CLR 3.5.21022)");
		// 设置spanid
		SpanidHelper.setSpanid(this);
		// 在httpheader头上添加HAEHad的值
		httpGet.addHeader("HAEHead", this.getHaeHeader());

		// 执行请求，获取结果
		HttpResponse response = null;
		try {
			// ClientProtocolException maps to A0000220, other IOException to A0000221, and
			// anything else to A0000223.
			response = httpclient.execute(httpGet);
		} catch (ClientProtocolException e) {
			LOGGER.error(e);
			throw new ApplicationException("A0000220", e);
		} catch (IOException e) {
			LOGGER.error(e);
			throw new ApplicationException("A0000221", e);
		} catch (Throwable e) {
			LOGGER.error(e);
			throw new ApplicationException("A0000223", e);
		}

		StatusLine statusLine = response.getStatusLine();
		int statusCode = statusLine.getStatusCode();
		// httpCode is recorded before any check, so callers can read it even when a later step
		// throws.
		this.setHttpCode(String.valueOf(statusCode));

		HttpEntity entity = response.getEntity();

		try {

			// A response with no body is rejected at once, with a detail such as StatusCode[204].
			if (entity == null) {
				Map paramMap = new HashMap();
				paramMap.put("detail", new StringBuilder("StatusCode[").append(statusCode).append("]").toString());
				throw new ApplicationException("A0000205", paramMap);
			}

			// Only the exact values gzip and deflate are unwrapped; any other encoding is read as
			// it arrives.
			Header encodeHeader = response.getFirstHeader("Content-Encoding");
			if (encodeHeader != null) {
				String contentEncoding = encodeHeader.getValue();
				if ("gzip".equals(contentEncoding)) {
					entity = new GzipDecompressingEntity(entity);
				} else if ("deflate".equals(contentEncoding)) {
					entity = new DeflateDecompressingEntity(entity);
				}
			}

			String rtVal;

			try {
				// The whole body is read as UTF-8 before the status is checked, so error bodies
				// can be passed on to wrapperException.
				rtVal = EntityUtils.toString(entity, "utf-8");

				if (entity.isStreaming()) {
					InputStream instream = entity.getContent();
					if (instream != null) {
						instream.close();
					}
				}

			} catch (Throwable e) {
				LOGGER.error(e);
				throw new ApplicationException("A0000223", e);
			}

			// 写HaeHead的值到上下文中
			Header header = response.getFirstHeader("HAEHead");
			// The response HAEHead is saved before the status checks, so it stays readable after a
			// failure.
			if (header != null) {
				setRespHaeHead(header.getValue());
			}

			if (statusCode != 200) {

				if(statusCode == 404){
					
					Map paramMap = new HashMap();
					// For a 404, the detail names the endpoint, for example StatusCode[404] not
					// found[<endpoint>].
					paramMap.put("detail", new StringBuilder("StatusCode[").append(statusCode).append("] not found[").append(this.getEndpoint()).append("]").toString());
					throw new ApplicationException("A0000205", paramMap);					
				}
				
				// For any other non-200 status, the inherited wrapperException builds the
				// exception from the body text.
				throw wrapperException(rtVal);
			}

			// A 200 reply without an HAEHead header is also treated as a failure.
			if (header == null) {

				throw wrapperException(rtVal);
			}

			String headerValue = header.getValue();

			// This is a plain substring test, so the header must hold "gwstatus":"600" with no
			// spaces around the colon.
			if (headerValue.indexOf("\"gwstatus\":\"600\"") == -1) {
				throw wrapperException(rtVal);
			}

			return rtVal;
		} finally {
			// Aborting in finally releases the connection on every path; the body has already been
			// read, so the returned value is not affected.
			httpGet.abort();
		}
	}
}
