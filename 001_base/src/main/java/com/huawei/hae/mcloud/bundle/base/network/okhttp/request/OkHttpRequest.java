/*
 * Assembles an OkHttp Request and a connect timeout from loosely typed builder inputs. build()
 * first adds default headers and copies headers onto the Request.Builder. It then expands query
 * params and may rewrite the URL from stored settings. Last, it picks a body by a fixed order of
 * precedence and wraps it for progress when asked. Control values travel inside the header map:
 * the helpers read "tag", "timeout", "offset", "length" and "Content-Type" and remove them from
 * mHeaders, so the map changes during build().
 */
package com.huawei.hae.mcloud.bundle.base.network.okhttp.request;

import com.huawei.hae.mcloud.bundle.base.network.NetworkProgress;
import com.huawei.hae.mcloud.bundle.base.network.callback.NetworkCallback;
import com.huawei.hae.mcloud.bundle.base.util.AppUtils;
import com.huawei.hae.mcloud.bundle.base.util.MapUtils;
import com.huawei.hae.mcloud.bundle.base.util.SPUtils;
import com.huawei.hae.mcloud.bundle.base.util.StringUtils;
import com.huawei.hae.mcloud.bundle.log.MLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * OkHttpRequest
 *
 */
public final class OkHttpRequest {

    /**
     * Read from the "timeout" header entry; 0 when that entry was absent or not a number.
     */
    private final long connectTimeout;
    private final Request request;

    private OkHttpRequest(long connectTimeout, Request request) {
        this.connectTimeout = connectTimeout;
        this.request = request;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public Request getRequest() {
        return request;
    }

    /**
     * Builder
     *
     */
    public static class Builder {

        private static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");
        private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
        private static final MediaType MEDIA_TYPE_FORM = MediaType.parse("application/x-www-form-urlencoded");

        /**
         * Query parameters that formatParams appends to mUrl before the URL is set.
         */
        private Map<String, String> mParams;
        /**
         * Stored by reference, so build() adds default entries to, and removes control keys from,
         * the map the caller passed in.
         */
        private Map<String, String> mHeaders;
        /**
         * Form fields, used only when no multipart, file-array or single-file source applies.
         */
        private Map<String, String> mFormParams;
        /**
         * Plain text parts of a multipart body, sent together with any mFilesMap parts.
         */
        private Map<String, String> mDatas;
        /**
         * File parts keyed by form field name; each part's filename is the file's own name.
         */
        private Map<String, File> mFilesMap;
        /** url */
        private String mUrl;
        /** method */
        private String mMethod = "GET";
        /** body */
        private String mBody;
        /** files and single file */
        private File[] mFiles;
        /**
         * Sent alone as an octet-stream body when no multipart or file-array source is set.
         */
        private File mFile;
        /** NetworkProgress */
        private NetworkProgress mNetworkProgress;

        public Builder url(String url) {
            mUrl = url;
            return this;
        }

        /**
         * Package-private; any value that build() does not match, including null, is sent as a
         * GET.
         */
        Builder method(String method) {
            mMethod = method;
            return this;
        }

        public Builder get() {
            return method("GET");
        }

        public Builder post() {
            return method("POST");
        }

        public Builder delete() {
            return method("DELETE");
        }

        public Builder put() {
            return method("PUT");
        }

        /**
         * form type
         *
         */
        public Builder form() {
            // FORM is sent as a POST; it differs only in giving an empty body the form-urlencoded
            // media type.
            return method("FORM");
        }

        public Builder params(Map<String, String> params) {
            mParams = params;
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            mHeaders = headers;
            return this;
        }

        /**
         * FORM itemParams
         *
         */
        public Builder body(Map<String, String> formParams) {
            mFormParams = formParams;
            return this;
        }

        /**
         * Raw string body; its media type comes from a "Content-Type" header entry, otherwise JSON
         * UTF-8.
         */
        public Builder body(String body) {
            mBody = body;
            return this;
        }

        public Builder files(File[] files) {
            mFiles = files;
            return this;
        }

        public Builder files(Map<String, File> files) {
            mFilesMap = files;
            return this;
        }

        public Builder file(File file) {
            mFile = file;
            return this;
        }

        public Builder datas(Map<String, String> datas) {
            mDatas = datas;
            return this;
        }

        public Builder progress(NetworkProgress networkProgress) {
            mNetworkProgress = networkProgress;
            return this;
        }

        /**
         * Only callbacks that also implement NetworkProgress are kept; any other callback leaves
         * the previously set progress listener as it was.
         */
        public Builder progress(NetworkCallback callback) {
            if (null != callback && callback instanceof NetworkProgress) {
                mNetworkProgress = (NetworkProgress) callback;
            }
            return this;
        }

        /**
         * Builds the request in a fixed order: headers first, then the URL, then the body. Several
         * helpers remove control keys ("tag", "offset", "length", "Content-Type", "timeout") from
         * mHeaders; "tag", "offset", "length" and "timeout" are never sent as headers.
         */
        public OkHttpRequest build() {

            Request.Builder builder = new Request.Builder();
            // dealHeaders copies the headers onto the builder at this point, all but the control
            // values "timeout", "offset" and "length", which are read later. "Content-Type" is
            // still present, so it is sent as a header as well as being read later.
            dealHeaders(builder);
            // Sets the final URL on the builder, which OkHttp needs before Request.Builder.build()
            // can succeed.
            formatParams(builder);

            if ("POST".equals(mMethod) || "FORM".equals(mMethod)) {
                // connectTimeout() removes "timeout" from mHeaders. It returns 0 when the key is
                // missing or not a number.
                return new OkHttpRequest(connectTimeout(), builder.post(requestBody()).build());
            } else if ("DELETE".equals(mMethod)) {
                // DELETE is sent without a body even when body inputs were set.
                return new OkHttpRequest(connectTimeout(), builder.delete().build());
            } else if ("PUT".equals(mMethod)) {
                // PUT chooses its body the same way as POST and FORM.
                return new OkHttpRequest(connectTimeout(), builder.put(requestBody()).build());
            } else {
                return new OkHttpRequest(connectTimeout(), builder.get().build());
            }
        }

        /**
         * A ranged upload is used only when both "offset" and "length" are present. Both keys are
         * then removed, so in a multipart body with several files only the first file built gets
         * the range and the others are sent whole. Non-numeric values fall back to 0.
         */
        private RequestBody fileBody(File f) {
            if (null != mHeaders && mHeaders.containsKey("offset") && mHeaders.containsKey("length")) {
                long offset = getValueAndRemoveFromMap(mHeaders, "offset", 0L);
                long length = getValueAndRemoveFromMap(mHeaders, "length", 0L);
                return new BlockRequestBody(f, offset, length, MEDIA_TYPE_STREAM);
            }
            return new FileRequestBody(f, MEDIA_TYPE_STREAM);
        }

        /**
         * Precedence: mFilesMap/mDatas multipart, then mFiles, then mFile, then mFormParams, then
         * mBody, then an empty body; only the first source that matches is used and the rest are
         * ignored.
         */
        private RequestBody requestBody() {//NOSONAR
            RequestBody body = null;
            if (!MapUtils.isEmpty(mFilesMap) || !MapUtils.isEmpty(mDatas)) {
                MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
                if (!MapUtils.isEmpty(mDatas)) {
                    for (Map.Entry<String, String> entry : mDatas.entrySet()) {
                        b.addFormDataPart(entry.getKey(), entry.getValue());
                    }
                }
                if (!MapUtils.isEmpty(mFilesMap)) {
                    for (Map.Entry<String, File> entry : mFilesMap.entrySet()) {
                        File file = entry.getValue();
                        // The part filename is File.getName(), so only the last path segment is
                        // sent.
                        b.addFormDataPart(entry.getKey(), file.getName(), fileBody(file));
                    }
                }
                body = b.build();
            } else if (null != mFiles && mFiles.length > 0) {
                MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (File f : mFiles) {
                    // Field name and filename are both the file's name, so two files with the same
                    // name produce two parts with the same field name.
                    b.addFormDataPart(f.getName(), f.getName(), fileBody(f));
                }
                body = b.build();
            } else if (null != mFile) {
                body = fileBody(mFile);
            } else if (null != mFormParams && !mFormParams.isEmpty()) {
                FormBody.Builder formBody = new FormBody.Builder();
                for (Map.Entry<String, String> entry : mFormParams.entrySet()) {
                    // addEncoded expects the key and value to be URL-encoded already, so they are
                    // written to the body unchanged.
                    formBody.addEncoded(StringUtils.null2String(entry.getKey()), StringUtils.null2String(entry.getValue()));
                }
                body = formBody.build();
            } else if (null != mBody) {
                // Example: a "Content-Type" of "text/plain" gives a text/plain body; with no such
                // entry the body is JSON UTF-8.
                body = RequestBody.create(getContentType(mHeaders, MEDIA_TYPE_JSON), mBody);
            } else {
                body = emptyRequestBody();
            }
            if (null != mNetworkProgress) {
                // Wrapping is the last step, so progress covers whichever body was chosen,
                // multipart ones included.
                body = new ProgressRequestBody(body, mNetworkProgress);
            }
            return body;
        }

        private RequestBody emptyRequestBody() {
            RequestBody body;
            // OkHttp rejects POST and PUT without a body, so a zero-length body is supplied; only
            // FORM gives it a media type.
            if ("FORM".equals(mMethod)) {
                body = RequestBody.create(MEDIA_TYPE_FORM, new byte[0]);
            } else {
                body = RequestBody.create(null, new byte[0]);
            }
            return body;
        }

        private long connectTimeout() {
            // Example: "timeout"="15000" returns 15000 and removes the key; "abc" is also removed,
            // the error is logged, and 0 is returned.
            return getValueAndRemoveFromMap(mHeaders, "timeout", 0L);
        }

        private MediaType getContentType(Map<String, String> headers, MediaType mediaType) {
            String contentType = getValueAndRemoveFromMap(headers, "Content-Type", null);
            if (null != contentType) {
                // MediaType.parse returns null for a malformed string, and the body then has no
                // media type.
                return MediaType.parse(contentType);
            }
            return mediaType;
        }

        private void dealHeaders(Request.Builder builder) {
            defaultHeaders();
            // The tag is removed so it is not sent as a header; builder.tag receives null when no
            // "tag" entry exists.
            String tag = getValueAndRemoveFromMap(mHeaders, "tag", null);
            builder.tag(tag);
            for (Map.Entry<String, String> entry : mHeaders.entrySet()) {
                // 超时、上传的offset/length是控制值，不作为请求头发送
                if (!"timeout".equals(entry.getKey()) && !"offset".equals(entry.getKey())
                        && !"length".equals(entry.getKey())) {
                    builder.addHeader(entry.getKey(), StringUtils.null2String(entry.getValue()));
                }
            }
        }

        /**
         * Each default is added only when its key is absent, so values the caller supplied win;
         * the values are read from AppUtils at build time.
         */
        private void defaultHeaders() {
            if (mHeaders == null) {
                mHeaders = new HashMap<String, String>();
            }
            if (!mHeaders.containsKey("osTarget")) {
                mHeaders.put("osTarget", "0");
            }
            if (!mHeaders.containsKey("traceId")) {
                mHeaders.put("traceId", AppUtils.getTraceId());
            }
            if (!mHeaders.containsKey("lang")) {
                mHeaders.put("lang", AppUtils.getLanguage());
            }
            if (!mHeaders.containsKey("uuid")) {
                mHeaders.put("uuid", AppUtils.getDeviceId());
            }
            if (!mHeaders.containsKey("needCookie")) {
                mHeaders.put("needCookie", "true");
            }
            if (!mHeaders.containsKey("appName")) {
                try {
                    // The app name is URL-encoded as UTF-8; if encoding fails the exception is
                    // only logged and no appName header is added.
                    mHeaders.put("appName", URLEncoder.encode(AppUtils.getAppName(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    MLog.w("Network", "", e);
                }
            }
            if (!mHeaders.containsKey("appVersion")) {
                mHeaders.put("appVersion", AppUtils.getVersionName());
            }
            if (!mHeaders.containsKey("buildCode")) {
                mHeaders.put("buildCode", AppUtils.getVersionCode());
            }
            if (!mHeaders.containsKey("deviceName")) {
                mHeaders.put("deviceName", AppUtils.getDeviceName());
            }
        }

        private void formatParams(Request.Builder builder) {
            // When params are given, url() must already be set, because mUrl is read here.
            if (null != mParams && !mParams.isEmpty()) {
                boolean hasQuestion = mUrl.contains("?");
                StringBuilder b = new StringBuilder();
                for (Map.Entry<String, String> entry : mParams.entrySet()) {
                    b.append(b.length() == 0 ? (hasQuestion ? "&" : "?") : "&");
                    b.append(entry.getKey()).append("=").append(entry.getValue());
                }
                b.insert(0, mUrl);
                mUrl = b.toString();
            }
            String group = null;
            if (mHeaders != null) {
                group = mHeaders.get("group");
            }
            // Protocol and domain are read through SPUtils under keys that AppUtils.buildKey
            // builds from the "group" header; that entry stays in mHeaders and was already copied
            // as a header.
            String httpProtocol = SPUtils.getString(AppUtils.getContext(), AppUtils.buildKey("http", group), null);
            String domain = SPUtils.getString(AppUtils.getContext(), AppUtils.buildKey("domain", group), null);
            if (StringUtils.isNotEmpty(httpProtocol, domain) && isFromMag(mUrl) && "2.0".equals(httpProtocol)) {
                try {
                    URL urlHttp = new URL(mUrl);
                    String host = urlHttp.getHost();
                    String protocol = urlHttp.getProtocol();
                    mUrl = protocol.equalsIgnoreCase("https") ? mUrl : replaceHttp2Https(mUrl);
                    mUrl = mUrl.replaceFirst(host, domain);
                } catch (MalformedURLException e) {
                    // A URL that cannot be parsed is logged and used unchanged.
                    MLog.w("Network", "", e);
                }
            }
            builder.url(mUrl);
        }

        private boolean isFromMag(String url) {
            return url.contains("/mcloud/mag/") || url.contains("/mcloud/umag/");
        }

        private String replaceHttp2Https(String url) {
            // Only the first "http:" is replaced; the caller skips this call when the protocol is
            // already https.
            return url.replaceFirst("http:", "https:");
        }

        private long getValueAndRemoveFromMap(Map<String, String> values, String key, long defaultValue) {
            if (null != values && !values.isEmpty() && values.containsKey(key)) {
                try {
                    // remove() runs before parsing, so a non-numeric or null value is still taken
                    // out of the map and the default is returned.
                    return Long.parseLong(values.remove(key));
                } catch (Exception e) {
                    MLog.w("Network", "", e);
                }
            }
            return defaultValue;
        }

        private String getValueAndRemoveFromMap(Map<String, String> values, String key, String defaultValue) {
            if (null != values && !values.isEmpty() && values.containsKey(key)) {
                // Returns the removed value, which is null if the key mapped to null.
                return values.remove(key);
            }
            return defaultValue;
        }
    }
}
