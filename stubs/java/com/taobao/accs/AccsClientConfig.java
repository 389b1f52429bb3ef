package com.taobao.accs;

/** Stand-in for Taobao ACCS's client config (not served by any registry): holds the key, secret and tag. */
public class AccsClientConfig {
    public final String appKey, appSecret, tag;

    AccsClientConfig(Builder b) {
        appKey = b.appKey;
        appSecret = b.appSecret;
        tag = b.tag;
    }

    public static class Builder {
        String appKey, appSecret, tag;

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setAppSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public AccsClientConfig build() {
            return new AccsClientConfig(this);
        }
    }
}
