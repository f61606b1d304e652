// Stand-in for the maker's utility SDK (retrofit helpers): keeps the last good response of a
// request in an MCache under its key and answers from it by the cache type.
package com.cs.bd.commerce.util.retrofit.cache;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.MCache;
import okhttp3.Response;

public class CustomCacheInterceptor implements Interceptor {

    public enum CacheType {
        /** Use a stored response while it is within its max age (or max stale), else the network. */
        cache_period_of_validity,
        /** The network only. */
        cache_only_net,
        /** The network first, a stored response within its max age when the network fails. */
        cache_after_net_fail
    }

    private final CacheType cacheType;
    private final CacheControl cacheControl;
    private final String cacheKey;
    private final MCache cache;

    private CustomCacheInterceptor(Builder builder) {
        cacheType = builder.cacheType;
        cacheControl = builder.cacheControl;
        cacheKey = builder.cacheKey;
        cache = builder.cache != null ? builder.cache
                : MCache.get(new File(builder.context.getCacheDir(), "purchase_http"));
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        long maxAgeMs = maxAgeMs();
        if (cacheType == CacheType.cache_period_of_validity) {
            Response cached = cache.read(chain.request(), cacheKey, maxAgeMs);
            if (cached != null) {
                return cached;
            }
        }
        Response response;
        try {
            response = chain.proceed(chain.request());
        } catch (IOException e) {
            Response cached = cacheType == CacheType.cache_after_net_fail
                    ? cache.read(chain.request(), cacheKey, maxAgeMs) : null;
            if (cached != null) {
                return cached;
            }
            throw e;
        }
        if (cacheType != CacheType.cache_only_net && response.isSuccessful()) {
            return cache.write(cacheKey, response);
        }
        return response;
    }

    private long maxAgeMs() {
        if (cacheControl == null) {
            return Long.MAX_VALUE;
        }
        if (cacheControl.onlyIfCached() || cacheControl.maxStaleSeconds() == Integer.MAX_VALUE) {
            return Long.MAX_VALUE;
        }
        int seconds = Math.max(cacheControl.maxAgeSeconds(), cacheControl.maxStaleSeconds());
        return seconds < 0 ? Long.MAX_VALUE : seconds * 1000L;
    }

    public static class Builder {
        private final Context context;
        private final CacheType cacheType;
        private CacheControl cacheControl;
        private String cacheKey;
        private MCache cache;

        public Builder(Context context, CacheType cacheType) {
            this.context = context;
            this.cacheType = cacheType;
        }

        public Builder setCacheControl(CacheControl cacheControl) {
            this.cacheControl = cacheControl;
            return this;
        }

        public Builder setCacheKey(String cacheKey) {
            this.cacheKey = cacheKey;
            return this;
        }

        public Builder setCache(MCache cache) {
            this.cache = cache;
            return this;
        }

        public CustomCacheInterceptor build() {
            return new CustomCacheInterceptor(this);
        }
    }
}
