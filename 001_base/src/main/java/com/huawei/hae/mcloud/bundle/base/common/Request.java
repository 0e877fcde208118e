/*
 * Holds a URL and a header map and is created only through the nested Builder. build() copies the
 * builder's current url and header references into a new Request, which exposes them through
 * read-only accessors.
 */
package com.huawei.hae.mcloud.bundle.base.common;

import java.util.Map;

/**
 * 请求参数：url、请求头、请求体(GET时为url参数)
 *
 */
public class Request {

    private final String url;
    private final Map<String, String> headers;

    private Request(Builder builder) {
        url = builder.url;
        // The map is kept by reference, not copied, so later changes to the caller's map show
        // through headers().
        headers = builder.headers;
    }

    public String url() {
        return url;
    }

    public Map<String, String> headers() {
        return headers;
    }

    /**
     * GET参数：调用方不设置，为null
     */
    public Map<String, String> bodies() {
        return null;
    }

    /**
     * Builder
     *
     */
    public static class Builder {
        private String url;
        private Map<String, String> headers;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Request build() {
            // A builder can be reused; each build takes whatever url and headers it holds at that
            // moment.
            return new Request(this);
        }
    }
}
