package com.huawei.hae.mcloud.bundle.base.common;

import java.util.Map;

/**
 * 请求参数：url、请求头、请求体(GET时为url参数)
 *
 */
public class Request {

    private final String url;
    private final Map<String, String> headers;
    private final Map<String, String> bodies;

    private Request(Builder builder) {
        url = builder.url;
        headers = builder.headers;
        bodies = builder.bodies;
    }

    public String url() {
        return url;
    }

    public Map<String, String> headers() {
        return headers;
    }

    public Map<String, String> bodies() {
        return bodies;
    }

    /**
     * Builder
     *
     */
    public static class Builder {
        private String url;
        private Map<String, String> headers;
        private Map<String, String> bodies;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder bodies(Map<String, String> bodies) {
            this.bodies = bodies;
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
