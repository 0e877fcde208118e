/*
 * Sends HTTP POST calls to a configured service endpoint and turns the reply into a string or an
 * ApplicationException. Each of the three request methods builds a new client, applies the proxy
 * timeout, and can add a Basic Authorization header built from the token uid and token. Each one
 * also sets fixed headers plus the HAEHead header, posts, and records the HTTP status and any
 * HAEHead reply header on the proxy. Each then decompresses a gzip or deflate body and maps a
 * missing body or a non-200 status to errors. The two body-based variants also require the reply's
 * HAEHead to carry a gateway status of 600.
 */
package com.huawei.hae.ws.client;

import com.huawei.hae.ws.ServiceProxy;
import com.huawei.hae.ws.util.SpanidHelper;
import com.huawei.it.common.exception.ApplicationException;
import com.huawei.it.common.framework.json.JSONUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.DeflateDecompressingEntity;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

import java.util.Base64;

/**
 * REST variant of ServiceProxy; every call builds its own DefaultHttpClient, so this class keeps
 * no connection state between calls beyond what it stores on the proxy.
 */
public class CommonRestProxy extends ServiceProxy {

    private static final Logger LOGGER = Logger.getLogger(CommonRestProxy.class);

    /**
     * The endpoint may be a single URL or two addresses separated by a comma; only execute(Object,
     * boolean) splits on the comma.
     */
    public CommonRestProxy(String endpoint) throws ApplicationException {
        super();
        this.setEndpoint(endpoint);
    }

    /**
     * Removes carriage returns and line feeds, so "ab\r\ncd" becomes "abcd"; a null input gives an
     * empty string rather than null.
     */
    protected static String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            Pattern p = Pattern.compile("\\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    /**
     * Posts module, method and xml as UTF-8 form fields and returns the reply body decoded as
     * UTF-8 when the status is 200. Status and HAEHead reply header are stored on the proxy even
     * when an exception follows.
     */
    @Override
    public String execute(String module, String method, String xml, boolean tokenAuth, boolean isAllInOne)
            throws ApplicationException {

        DefaultHttpClient httpclient = new DefaultHttpClient();

        HttpParams params = httpclient.getParams();
        // When the client has no params, a fresh BasicHttpParams is made; the setParams call below
        // attaches it so the timeouts still apply.
        if (null == params) {
            LOGGER.info("params is null, timeout:" + this.getTimeout());
            params = new BasicHttpParams();

        }
        HttpConnectionParams.setConnectionTimeout(params, this.getTimeout());
        HttpConnectionParams.setSoTimeout(params, this.getTimeout());
        httpclient.setParams(params);
        String endpoint = this.getEndpoint();
        if (tokenAuth) {
            if (endpoint.endsWith("/")) {
                endpoint += "security";
            } else {
                endpoint += "/security";
            }
        }

        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("finalendpoint:" + endpoint + " timeout:" + this.getTimeout());
        }
        HttpPost httpPost = new HttpPost(endpoint);

        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("module", module));
        nvps.add(new BasicNameValuePair("method", method));
        String finalXml = xml;
        // When isAllInOne is false, the xml is wrapped as the "BO" entry next to the proxy info
        // under "INFO" and sent as JSON. When it is true, the caller's string is sent unchanged.
        if (!isAllInOne) { // 真的是xml
            Map rtMap = new HashMap();
            rtMap.put("INFO", this.getHaeInfo());
            rtMap.put("BO", xml);

            finalXml = JSONUtils.mapToJson(rtMap);
        }

        nvps.add(new BasicNameValuePair("xml", finalXml));

        try {

            if (tokenAuth) {
                // The credential is "uid:token" encoded in UTF-8 and then Base64, sent as HTTP
                // Basic authentication.
                String uid_token = this.getTokens().getUid() + ":" + this.getToken();
                Base64.Encoder encoder = Base64.getEncoder();
                String encode = encoder.encodeToString(uid_token.getBytes("utf-8"));
                String basic_encoded = "Basic " + replaceBlank(encode);
                httpPost.addHeader("Authorization", basic_encoded);
            }
            httpPost.setEntity(new UrlEncodedFormEntity(nvps, "utf-8"));
            httpPost.addHeader("Accept-Encoding", "gzip, deflate");
            httpPost.addHeader("Accept-Language", "zh-cn,en;q=0.5");
            httpPost.addHeader("User-Agent",
                                "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.1; Trident/4.0; aff-kingsoft-ciba; .NET4.0C; .NET4.0E; .NET CLR 2.0.50727; .NET CLR 3.0.04506.648; .NET CLR 3.5.21022)");
            // setSpanid receives this proxy and runs before getHaeHeader is read, so anything it
            // sets on the proxy can reach the outgoing HAEHead value.
            SpanidHelper.setSpanid(this);
            httpPost.addHeader("HAEHead", this.getHaeHeader());
            HttpResponse response = httpclient.execute(httpPost);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            // The status is recorded before any check, so callers can read it even when this
            // method throws.
            this.setHttpCode(String.valueOf(statusCode));
            HttpEntity entity = response.getEntity();
            if (null == entity) {
                Map map = new HashMap();
                map.put("detail", "StatusCode[" + statusCode + "]");
                throw new ApplicationException("A0000205", map);
            }

            Header encodeHeader = response.getFirstHeader("Content-Encoding");
            if (null != encodeHeader) {
                String contentEncoding = encodeHeader.getValue();
                // Only an exact "gzip" or "deflate" value is decompressed here; any other
                // encoding is read as-is.
                if ("gzip".equals(contentEncoding)) {
                    entity = new GzipDecompressingEntity(entity);
                } else if ("deflate".equals(contentEncoding)) {
                    entity = new DeflateDecompressingEntity(entity);
                }
            }

            // The body is read before the status is checked so that a non-200 error can carry the
            // body text in its detail.
            String rtVal = EntityUtils.toString(entity, "utf-8");
            if (entity.isStreaming()) {
                InputStream instream = entity.getContent();
                if (null != instream) {
                    instream.close();
                }
            }
            Header header = response.getFirstHeader("HAEHead");
            if (null != header) {
                this.setRespHaeHead(header.getValue());
            }
            if (statusCode != 200) {
                // A 404 reports the configured endpoint, without the "security" suffix added
                // above.
                if (statusCode == 404) {
                    Map map = new HashMap();
                    map.put("detail",
                            "StatusCode[" + statusCode + "] not found[" + this.getEndpoint() + "]");
                    throw new ApplicationException("A0000205", map);
                }
                Map map = new HashMap();
                map.put("detail", "StatusCode[" + statusCode + "]" + rtVal);
                throw new ApplicationException("A0000205", map);
            }

            return rtVal;

        } catch (UnsupportedEncodingException e) {
            LOGGER.error(e);
            throw new ApplicationException(e);
        } catch (ClientProtocolException e) {
            LOGGER.error(e);
            throw new ApplicationException(e);
        } catch (IOException e) {
            LOGGER.error(e);
            throw new ApplicationException(e);
        } catch (TokenException e) {
            LOGGER.error(e);
            throw new ApplicationException(e);
        } catch (ApplicationException ae) {
            throw ae;
        } catch (Throwable e) {
            throw new ApplicationException(e);
        } finally {
            // Aborting in finally releases the request's connection on both the success and the
            // error paths.
            httpPost.abort();
        }
    }

    /**
     * support String,byte[],InputStream,File body type
     */
    @Override
    public String execute(Object body, boolean tokenAuth) throws ApplicationException {
        // Posts a typed body (String, byte[], InputStream or File) to the endpoint with gateway
        // query parameters. It succeeds only for status 200 with a HAEHead reply header holding
        // "gwstatus":"600". Each failing stage maps to its own error code.
        DefaultHttpClient httpclient = new DefaultHttpClient();

        HttpParams params = httpclient.getParams();
        if (null == params) {
            params = new BasicHttpParams();

        }

        // The connect and socket timeouts come from getTimeout, while the address choice below
        // uses the separate "timeout" entry of the HAE map.
        HttpConnectionParams.setConnectionTimeout(params, this.getTimeout());
        HttpConnectionParams.setSoTimeout(params, this.getTimeout());

        String endpoint = this.getEndpoint();
        Map haeMap = this.getHaeMap();
        int timeout = parseTimeout(haeMap);

        // 多个地址用逗号分隔，超时较长时使用逗号后的地址
        String finalURL = null;
        int index = endpoint.indexOf(",");
        if (index == -1) {
            finalURL = endpoint;
        } else {
            if (timeout <= 30000) {
                finalURL = endpoint.substring(0, index);
            } else {
                finalURL = "http://" + endpoint.substring(index + 1);
            }
        }

        // The values are appended without URL encoding, and a missing map key is written as the
        // text "null".
        finalURL += "?action=" + haeMap.get("action") + "&env=" + haeMap.get("env")
                + "&region=" + haeMap.get("region") + "&version=" + haeMap.get("version");
        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("final url:" + finalURL);
        }

        HttpPost httpPost = new HttpPost(finalURL);
        if (tokenAuth) {
            String uid_token = null;
            try {
                uid_token = this.getTokens().getUid() + ":" + this.getToken();
            } catch (TokenException e) {
                LOGGER.error(e);
                throw new ApplicationException("A0000222", e);
            } catch (Throwable t) {
                LOGGER.error(t);
                throw new ApplicationException("A0000223", t);
            }
            if (LOGGER.isTraceEnabled()) {
                // Only the uid part is logged: "u1:tok" is written as "u1:******".
                LOGGER.trace("uid_token=" + uid_token.substring(0, uid_token.indexOf(':') + 1) + "******");
            }
            Base64.Encoder encoder = Base64.getEncoder();
            String encode = null;
            try {
                encode = encoder.encodeToString(uid_token.getBytes("utf-8"));
            } catch (UnsupportedEncodingException e) {
                LOGGER.error(e);
                throw new ApplicationException("A0000219", e);
            }
            String basic_encoded = "Basic " + replaceBlank(encode);
            httpPost.addHeader("Authorization", basic_encoded);
        }
        // set content

        if (body instanceof String) {
            StringEntity entity = null;
            try {
                entity = new StringEntity((String) body, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LOGGER.error(e);
                throw new ApplicationException("A0000219", e);
            }
            // String bodies are always labelled application/json, whatever their content.
            entity.setContentType("application/json");
            httpPost.setEntity(entity);

        } else if (body instanceof byte[]) {
            ByteArrayEntity entity = new ByteArrayEntity((byte[]) body);
            httpPost.setEntity(entity);
        } else if (body instanceof InputStream) {
            InputStream in = (InputStream) body;
            // The length is left unknown (-1), so the stream is sent chunked up to its end.
            InputStreamEntity entity = new InputStreamEntity(in, -1);
            httpPost.setEntity(entity);
        } else if (body instanceof File) {
            // Files are sent with content type "binary/octet-stream".
            FileEntity entity = new FileEntity((File) body, "binary/octet-stream");
            httpPost.setEntity(entity);
        } else {
            // Any other body, including null, is only logged, and the POST is sent without an
            // entity.
            LOGGER.info("not support body type");
        }

        httpPost.addHeader("Accept-Encoding", "gzip, deflate");
        httpPost.addHeader("Accept-Language", "zh-cn,en;q=0.5");
        httpPost.addHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.1; Trident/4.0; aff-kingsoft-ciba; .NET4.0C; .NET4.0E; .NET CLR 2.0.50727; .NET CLR 3.0.04506.648; .NET CLR 3.5.21022)");
        SpanidHelper.setSpanid(this);
        httpPost.addHeader("HAEHead", this.getHaeHeader());
        HttpResponse response;
        try {
            // Protocol errors, other I/O errors and anything else each get a distinct code, so
            // callers can tell which one failed.
            response = httpclient.execute(httpPost);
        } catch (ClientProtocolException e) {
            LOGGER.error(e);
            throw new ApplicationException("A0000220", e);
        } catch (IOException e) {
            LOGGER.error(e);
            throw new ApplicationException("A0000221", e);
        } catch (Throwable t) {
            LOGGER.error(t);
            throw new ApplicationException("A0000223", t);
        }

        StatusLine statusLine = response.getStatusLine();
        int statusCode = statusLine.getStatusCode();
        this.setHttpCode(String.valueOf(statusCode));
        HttpEntity entity = response.getEntity();
        try {

            if (null == entity) {
                Map map = new HashMap();
                map.put("detail", "StatusCode[" + statusCode + "]");
                throw new ApplicationException("A0000205", map);
            }

            Header encodeHeader = response.getFirstHeader("Content-Encoding");
            if (null != encodeHeader) {
                String contentEncoding = encodeHeader.getValue();
                if ("gzip".equals(contentEncoding)) {
                    entity = new GzipDecompressingEntity(entity);
                } else if ("deflate".equals(contentEncoding)) {
                    entity = new DeflateDecompressingEntity(entity);
                }
            }
            String rtVal;
            try {
                // Any failure while decoding or closing the body becomes A0000223.
                rtVal = EntityUtils.toString(entity, "utf-8");

                if (entity.isStreaming()) {
                    InputStream instream = entity.getContent();
                    if (null != instream) {
                        instream.close();
                    }
                }
            } catch (Throwable t) {
                LOGGER.error(t);
                throw new ApplicationException("A0000223", t);
            }

            Header header = response.getFirstHeader("HAEHead");
            if (null != header) {
                this.setRespHaeHead(header.getValue());
            }
            // A 404 gives a detail naming the configured endpoint. Other non-200 replies are
            // parsed as gateway fault JSON by wrapperException.
            if (statusCode != 200) {
                if (statusCode == 404) {
                    Map map = new HashMap();
                    map.put("detail",
                            "StatusCode[" + statusCode + "] not found[" + this.getEndpoint() + "]");
                    throw new ApplicationException("A0000205", map);
                }

                throw wrapperException(rtVal);
            }
            // A 200 reply still fails unless the gateway put a HAEHead header containing the exact
            // text "gwstatus":"600". The match is literal, so different spacing or quoting does
            // not pass.
            if (null == header) {
                throw wrapperException(rtVal);
            }
            String headerValue = header.getValue();
            if (headerValue.indexOf("\"gwstatus\":\"600\"") == -1) {
                throw wrapperException(rtVal);
            }

            return rtVal;
        } finally {
            httpPost.abort();
        }

    }

    /**
     * An Integer or Long is used directly; anything else is cast to String. A missing entry gives
     * parseInt(null), which throws NumberFormatException, so the result is 0 and the first
     * endpoint address is chosen.
     */
    private int parseTimeout(Map haeMap) {
        Object timeoutObj = haeMap.get("timeout");
        int timeout = 0;
        if (timeoutObj instanceof Integer) {
            timeout = (Integer) timeoutObj;
        } else if (timeoutObj instanceof Long) {
            Long timeoutLong = (Long) timeoutObj;
            timeout = timeoutLong.intValue();
        } else {
            String timeoutStr = (String) timeoutObj;
            try {
                timeout = Integer.parseInt(timeoutStr);
            } catch (NumberFormatException nfe) {
                LOGGER.error(nfe.getMessage(), nfe);
            }
        }
        return timeout;
    }

    /**
     * 将网关返回的json结果转换为ApplicationException，无法解析时返回A0000205异常。
     * 
     * @param rtVal 网关返回的json字符串
     * @return 转换后的异常
     */
    protected ApplicationException wrapperException(String rtVal) {
        String faultCode = "";
        String faultMsg = "";
        Map paramMap = new HashMap();
        String exceptionString = "";
        try {
            // Parsing, cast and lookup failures all fall to the catch below, which keeps the raw
            // body in an A0000205 error.
            Map valueMap = JSONUtils.json2Map(rtVal);
            // {"exceptionstring":"","faultcode":"","faultmsg":"","faultargs":null}
            faultCode = (String) valueMap.get("faultcode");

            Object faultArgsObj = valueMap.get("faultargs");
            String param = "{}";
            // Fault arguments are used only when they arrive as a JSON string; a null or object
            // value leaves "{}", which gives an empty parameter map.
            if (faultArgsObj instanceof String) {
                param = (String) faultArgsObj;
            }
            paramMap = JSONUtils.json2Map(param);
            exceptionString = (String) valueMap.get("exceptionstring");
            faultMsg = (String) valueMap.get("faultmsg");
        } catch (Throwable t) {
            return new ApplicationException("A0000205",
                    "the result returned by gateway is:" + rtVal);
        }

        // Fields absent from the JSON become null, so the exception may carry a null fault code or
        // message.
        return new ApplicationException(faultCode, faultMsg, paramMap,
                exceptionString);
    }

    /**
     * Same flow as execute(Object, boolean), but it posts to the endpoint exactly as configured,
     * with no comma split and no query string. Every gateway failure becomes A0000205 with the raw
     * body instead of a parsed fault.
     */
    public String easyExecute(Object body, boolean tokenAuth) throws ApplicationException {
        DefaultHttpClient httpclient = new DefaultHttpClient();

        HttpParams params = httpclient.getParams();
        if (null == params) {
            params = new BasicHttpParams();

        }

        HttpConnectionParams.setConnectionTimeout(params, this.getTimeout());
        HttpConnectionParams.setSoTimeout(params, this.getTimeout());

        HttpPost httpPost = new HttpPost(this.getEndpoint());
        if (tokenAuth) {
            String uid_token = null;
            try {
                uid_token = this.getTokens().getUid() + ":" + this.getToken();
            } catch (TokenException e) {
                LOGGER.error(e);
                throw new ApplicationException("A0000222", e);
            } catch (Throwable t) {
                LOGGER.error(t);
                throw new ApplicationException("A0000223", t);
            }
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("uid_token=" + uid_token.substring(0, uid_token.indexOf(':') + 1) + "******");
            }
            Base64.Encoder encoder = Base64.getEncoder();
            String encode = null;
            try {
                encode = encoder.encodeToString(uid_token.getBytes("utf-8"));
            } catch (UnsupportedEncodingException e) {
                LOGGER.error(e);
                throw new ApplicationException("A0000219", e);
            }
            String basic_encoded = "Basic " + replaceBlank(encode);
            httpPost.addHeader("Authorization", basic_encoded);
        }
        // set content
        if (body instanceof String) {
            StringEntity entity = null;
            try {
                entity = new StringEntity((String) body, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LOGGER.error(e);
                throw new ApplicationException("A0000219", e);
            }
            // Unlike the other body method, the JSON content type here also declares charset
            // utf-8.
            entity.setContentType("application/json;charset=utf-8");
            httpPost.setEntity(entity);
        } else if (body instanceof byte[]) {
            ByteArrayEntity entity = new ByteArrayEntity((byte[]) body);
            httpPost.setEntity(entity);
        } else if (body instanceof InputStream) {
            InputStream in = (InputStream) body;
            InputStreamEntity entity = new InputStreamEntity(in, -1);
            httpPost.setEntity(entity);
        } else if (body instanceof File) {
            FileEntity entity = new FileEntity((File) body, "binary/octet-stream");
            httpPost.setEntity(entity);
        } else {
            LOGGER.info("not support body type");
        }

        httpPost.addHeader("Accept-Encoding", "gzip, deflate");
        httpPost.addHeader("Accept-Language", "zh-cn,en;q=0.5");
        httpPost.addHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.1; Trident/4.0; aff-kingsoft-ciba; .NET4.0C; .NET4.0E; .NET CLR 2.0.50727; .NET CLR 3.0.04506.648; .NET CLR 3.5.21022)");
        SpanidHelper.setSpanid(this);
        httpPost.addHeader("HAEHead", this.getHaeHeader());
        HttpResponse response;
        try {
            response = httpclient.execute(httpPost);
        } catch (ClientProtocolException e) {
            LOGGER.error(e);
            throw new ApplicationException("A0000220", e);
        } catch (IOException e) {
            LOGGER.error(e);
            throw new ApplicationException("A0000221", e);
        } catch (Throwable t) {
            LOGGER.error(t);
            throw new ApplicationException("A0000223", t);
        }

        StatusLine statusLine = response.getStatusLine();
        int statusCode = statusLine.getStatusCode();
        this.setHttpCode(String.valueOf(statusCode));
        HttpEntity entity = response.getEntity();
        try {

            if (null == entity) {
                Map map = new HashMap();
                map.put("detail", "StatusCode[" + statusCode + "]");
                throw new ApplicationException("A0000205", map);
            }

            Header encodeHeader = response.getFirstHeader("Content-Encoding");
            if (null != encodeHeader) {
                String contentEncoding = encodeHeader.getValue();
                if ("gzip".equals(contentEncoding)) {
                    entity = new GzipDecompressingEntity(entity);
                } else if ("deflate".equals(contentEncoding)) {
                    entity = new DeflateDecompressingEntity(entity);
                }
            }
            String rtVal;
            try {
                rtVal = EntityUtils.toString(entity, "utf-8");

                if (entity.isStreaming()) {
                    InputStream instream = entity.getContent();
                    if (null != instream) {
                        instream.close();
                    }
                }
            } catch (Throwable t) {
                LOGGER.error(t);
                throw new ApplicationException("A0000223", t);
            }

            Header header = response.getFirstHeader("HAEHead");
            if (null != header) {
                this.setRespHaeHead(header.getValue());
            }
            if (statusCode != 200) {
                if (statusCode == 404) {
                    Map map = new HashMap();
                    map.put("detail",
                            "StatusCode[" + statusCode + "] not found[" + this.getEndpoint() + "]");
                    throw new ApplicationException("A0000205", map);
                }

                // The raw reply text is passed as the message instead of being parsed, so fault
                // codes from the gateway are not mapped.
                throw new ApplicationException("A0000205", rtVal);
            }
            if (null == header) {
                throw new ApplicationException("A0000205", rtVal);
            }
            String headerValue = header.getValue();
            // As in execute(Object, boolean), a 200 reply counts as success only when HAEHead
            // contains "gwstatus":"600".
            if (headerValue.indexOf("\"gwstatus\":\"600\"") == -1) {
                throw new ApplicationException("A0000205", rtVal);
            }

            return rtVal;
        } finally {
            // Runs on every exit from the response handling, releasing the connection.
            httpPost.abort();
        }

    }
}
