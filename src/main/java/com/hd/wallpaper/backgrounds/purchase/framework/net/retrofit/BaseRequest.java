/*
 * A generic fluent builder for a Retrofit request: URL, HTTP method, headers, query and form-field
 * maps, raw body, a log flag and an optional cache policy. The self-type T lets each setter return
 * the subclass. Subclasses copy state through clone in newBuilder, call configLog before building
 * a call, and get a Retrofit.Builder from newRetrofitBuilder. That builder uses the shared
 * ClientProvider client, extended with a cache interceptor when a RequestCache is set.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.net.retrofit;

import android.content.Context;

import com.cs.bd.commerce.util.retrofit.ClientProvider;
import com.cs.bd.commerce.util.retrofit.cache.CustomCacheInterceptor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.MCache;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;

public abstract class BaseRequest<T extends BaseRequest<T>> {
    protected String mUrl;
    protected Method mMethod;
    protected Map<String, String> mHeaderMap, mQueryMap, mFieldMap;
    protected RequestBody mRequestBody;
    protected RequestCache mRequestCache;
    protected boolean mIsLog = false;

    public BaseRequest(String url, Method method) {
        mUrl = url;
        mMethod = method;
    }

    /**
     * Copies references, not contents: both requests share the same header, query and field maps,
     * so adding to one changes the other.
     */
    protected void clone(BaseRequest from) {
        this.mUrl = from.mUrl;
        this.mMethod = from.mMethod;
        this.mHeaderMap = from.mHeaderMap;
        this.mQueryMap = from.mQueryMap;
        this.mFieldMap = from.mFieldMap;
        this.mRequestBody = from.mRequestBody;
        this.mIsLog = from.mIsLog;
        this.mRequestCache = from.mRequestCache;
    }

    public abstract T newBuilder();


    /**
     * The map is created on first use; until then the field may be null.
     */
    public T addHeader(String key, String value) {
        if (mHeaderMap == null) {
            mHeaderMap = new HashMap<>();
        }
        mHeaderMap.put(key, value);
        return (T) this;
    }

    public T removeHeader(String key) {
        if (mHeaderMap != null) {
            mHeaderMap.remove(key);
        }
        return (T) this;
    }

    /**
     * Stores the caller's map itself, so later addHeader calls write into that map.
     */
    public T setHeaders(Map<String, String> map) {
        mHeaderMap = map;
        return (T) this;
    }

    public T addQuery(String key, String value) {
        if (mQueryMap == null) {
            mQueryMap = new HashMap<>();
        }
        mQueryMap.put(key, value);
        return (T) this;
    }

    public T setQueryMap(Map<String, String> map) {
        mQueryMap = map;
        return (T) this;
    }

    public T addField(String key, String value) {
        if (mFieldMap == null) {
            mFieldMap = new HashMap<>();
        }
        mFieldMap.put(key, value);
        return (T) this;
    }

    public T setFieldMap(Map<String, String> map) {
        mFieldMap = map;
        return (T) this;
    }

    public T setRequestBody(RequestBody body) {
        mRequestBody = body;
        return (T) this;
    }

    /**
     * 设置是否开启日志：开启后以 url 作为 log_switch_key 请求头
     *
     * @param isLog true 开启，false 关闭
     */
    public T setLog(boolean isLog) {
        mIsLog = isLog;
        return (T) this;
    }

    /**
     * 设置缓存策略
     *
     * @param requestCache 缓存配置
     */
    public T setRequestCache(RequestCache requestCache) {
        mRequestCache = requestCache;
        return (T) this;
    }

    public enum Method {get, post, put, delete}

    /**
     * Run before each call is built, so the log_switch_key header (valued with the URL) tracks the
     * current flag even if it was toggled after an earlier build.
     */
    protected void configLog() {
        if (mIsLog) {
            addHeader("log_switch_key", mUrl);
        } else {
            removeHeader("log_switch_key");
        }
    }

    protected OkHttpClient createClient(Context context) {
        OkHttpClient basicClient = ClientProvider.getInstance(context).get();
        // newBuilder on the shared client leaves the base client unchanged; only this request's
        // client gets the cache interceptor built from the RequestCache fields.
        if (mRequestCache != null) {
            return basicClient.newBuilder().addInterceptor(new CustomCacheInterceptor.Builder(context, mRequestCache.mCacheType)
                    .setCacheControl(mRequestCache.mCacheControl)
                    .setCacheKey(mRequestCache.mCacheKey)
                    .setCache(mRequestCache.mCache)
                    .build()).build();
        } else {
            return basicClient;
        }
    }

    protected Retrofit.Builder newRetrofitBuilder(Context context) {
        return new Retrofit.Builder().client(createClient(context)).baseUrl(mUrl.substring(0, mUrl.lastIndexOf("/") + 1));
    }

    public abstract void cancel(Context context);

    /**
     * Bundles the cache type, CacheControl, cache key and optional MCache that createClient passes
     * to CustomCacheInterceptor.
     */
    public static class RequestCache {
        CustomCacheInterceptor.CacheType mCacheType;
        CacheControl mCacheControl;
        String mCacheKey;
        MCache mCache;

        public RequestCache(CustomCacheInterceptor.CacheType cacheType, CacheControl cacheControl, String cacheKey) {
            mCacheType = cacheType;
            mCacheControl = cacheControl;
            mCacheKey = cacheKey;
        }

        public RequestCache setCache(MCache cache) {
            this.mCache = cache;
            return this;
        }

        /**
         * 【强制】使用网络缓存，允许使用没有失效时间限制的网络缓存
         *
         * @param cacheKey 缓存key
         */
        public static RequestCache forceCache(String cacheKey) {
            // maxStale of Integer.MAX_VALUE seconds accepts a cached response however stale it is.
            return new RequestCache(CustomCacheInterceptor.CacheType.cache_period_of_validity, new CacheControl.Builder().maxStale(Integer.MAX_VALUE, TimeUnit.SECONDS).build(), cacheKey);
        }

        /**
         * 【强制】使用网络缓存，即使有网还是使用网络缓存
         *
         * @param cacheKey 缓存key
         */
        public static RequestCache forceCacheOnly(String cacheKey) {
            // OkHttp's FORCE_CACHE is only-if-cached, so with no cached copy OkHttp answers with a
            // 504 instead of going to the network.
            return new RequestCache(CustomCacheInterceptor.CacheType.cache_period_of_validity, CacheControl.FORCE_CACHE, cacheKey);
        }


        /**
         * 【强制】使用网络
         *
         * @param cacheKey 缓存key
         */
        public static RequestCache forceNetworkOnly(String cacheKey) {
            // No CacheControl; the cache_only_net type alone sets the behavior.
            return new RequestCache(CustomCacheInterceptor.CacheType.cache_only_net, null, cacheKey);
        }
    }
}
