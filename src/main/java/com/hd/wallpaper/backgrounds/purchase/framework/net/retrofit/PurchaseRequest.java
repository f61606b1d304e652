/*
 * Concrete request that runs in one of several modes: plain, retried after the network comes back
 * via RetryAfterNetOkCtrl, repeated on an alarm schedule via RepeatRequestCtrl, or repeated with
 * retries. enqueue picks the mode from which of mRequestRepeat and mRequestRetryAfterNetOk are set
 * and from mRepeatType. The two special repeat types rewrite this request into repeat-with-retry
 * and enqueue it again. cache_first_then_repeat first runs a cache-forced copy whose callback then
 * starts this request. buildCall turns the method, body or fields into a CommonService call, and
 * cancel stops the call, any repeat, any retry and the copy.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.net.retrofit;

import android.content.Context;
import android.content.SharedPreferences;

import com.cs.bd.commerce.util.CustomAlarm;
import com.cs.bd.commerce.util.retrofit.CommonService;
import com.cs.bd.commerce.util.retrofit.Interceptor.RepeatRequestCtrl;
import com.cs.bd.commerce.util.retrofit.Interceptor.RetryAfterNetOkCtrl;
import com.cs.bd.commerce.util.retrofit.RetrofitProxy;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 网络请求，支持重复请求、网络恢复后重试以及缓存策略
 */
public class PurchaseRequest extends BaseRequest<PurchaseRequest> {
    /**
     * 网络恢复后的重试机制
     */
    RequestRetryAfterNetOk mRequestRetryAfterNetOk;
    /**
     * 重复机制
     */
    RequestRepeat mRequestRepeat;
    /**
     * raw方式实现的回调
     */
    RetrofitProxy.HttpCallback mHttpCallback;
    /**
     * 回调
     */
    Callback mCallback;

    /**
     * RequestRepeat的期间是否允许进行正常请求，是否支持缓存优先
     */
    RepeatType mRepeatType = RepeatType.repeat_noraml;

    /**
     * Holds only the most recently built call; each enqueueRaw or execute replaces it, so cancel
     * aborts the latest one.
     */
    private Call mCall;

    /**
     * 关联的请求，
     */
    private PurchaseRequest mAssociatedRequest;

    public PurchaseRequest(String url, Method method) {
        super(url, method);
    }

    @Override
    public PurchaseRequest newBuilder() {
        // The copy gets callbacks and policies but not mCall or mAssociatedRequest; through clone
        // it shares this request's maps.
        PurchaseRequest result = new PurchaseRequest(mUrl, mMethod);
        result.clone(this);
        result.mCallback = mCallback;
        result.mHttpCallback = mHttpCallback;
        result.mRequestRetryAfterNetOk = mRequestRetryAfterNetOk;
        result.mRequestRepeat = mRequestRepeat;
        result.mRepeatType = mRepeatType;
        return result;
    }

    private void checkValid() {
        // A special repeat type needs repeat settings, because its enqueue path reads
        // mRequestRepeat fields.
        if (mRepeatType != RepeatType.repeat_noraml && mRequestRepeat == null) {
            throw new IllegalArgumentException("mRepeatType被设置后，必须同时设置mRequestRepeat!");
        }
    }

    /**
     * If both callback kinds are set, enqueueRaw uses this one and ignores the HttpCallback.
     */
    public PurchaseRequest setCallback(Callback<ResponseBody> callback) {
        mCallback = callback;
        return this;
    }

    public PurchaseRequest setCallback(RetrofitProxy.HttpCallback<ResponseBody> httpCallback) {
        mHttpCallback = httpCallback;
        return this;
    }

    /**
     * 在网络OK后重试机制
     */
    public PurchaseRequest setRequestRetryAfterNetOk(RequestRetryAfterNetOk requestRetryAfterNetOk) {
        mRequestRetryAfterNetOk = requestRetryAfterNetOk;
        return this;
    }

    /**
     * 设置重复机制
     */
    public PurchaseRequest setRequestRepeat(RequestRepeat requestRepeat) {
        mRequestRepeat = requestRepeat;
        return this;
    }

    /**
     * 取消重复请求
     */
    @Deprecated
    public void cancelRepeatCall() {
        if (mRequestRepeat != null) {
            // Stops only the repeat schedule; cancel does this as well as cancelling the call, the
            // retry and the copy.
            RepeatRequestCtrl.getInstance().cancelRepeatCall(mRequestRepeat.mRequestKey);
        }
    }


    /**
     * 构建执行的请求有几种情况，对应repeptType
     */
    public enum RepeatType {
        repeat_noraml, // 普通重复请求
        cache_first_then_repeat, // 首次使用缓存，随后重复使用网络
        force_network_repeat // 重复使用网络
    }

    /**
     * 设置RepeatType
     */
    public PurchaseRequest setRepeatType(RepeatType repeatType) {
        mRepeatType = repeatType;
        return this;
    }

    /**
     * 异步执行
     */
    public void enqueue(Context context) {
        // Example: repeat set, retry unset, type repeat_noraml goes to the enqueueRepeat branch
        // with enqueueRaw as the task.
        checkValid();
        if (mRequestRepeat != null && mRepeatType == RepeatType.cache_first_then_repeat) {
            enqueueCacheFirstThenRepeat(context);
        } else if (mRequestRepeat != null && mRepeatType == RepeatType.force_network_repeat) {
            enqueueForceNetworkRepeat(context);
        } else if (mRequestRepeat == null && mRequestRetryAfterNetOk == null) {
            enqueueRaw(context);
        } else if (mRequestRepeat == null && mRequestRetryAfterNetOk != null) {
            enqueueRetryAfterNetOk(context);
        } else if (mRequestRepeat != null && mRequestRetryAfterNetOk == null) {
            enqueueRepeat(context, new Runnable() {
                @Override
                public void run() {
                    enqueueRaw(context);
                }
            });
        } else {
            // Both set: each repeat tick goes through the retry controller instead of calling
            // enqueueRaw directly.
            enqueueRepeat(context, new Runnable() {
                @Override
                public void run() {
                    enqueueRetryAfterNetOk(context);
                }
            });
        }
    }


    /**
     * 两个请求，第一个为缓存请求，第二个轮询请求，当开启了轮询请求时，原先的回调需要将当前的轮询请求修改为“正常的请求”
     */
    void enqueueCacheFirstThenRepeat(Context context) {
        // Resetting the type first means the later enqueue on this request takes the
        // repeat-with-retry branch instead of coming back here; the copy built below also gets
        // repeat_noraml.
        setRepeatType(RepeatType.repeat_noraml);
        String requestKey = mRequestRepeat.mRequestKey;
        // Keeps the caller's callback, wrapping an HttpCallback if needed, so the copy's responses
        // reach it.
        final Callback callback = mCallback == null ? new RetrofitProxy.RetrofitCallback(mHttpCallback) : mCallback;

        // One retry after network recovery, shared by this request and the copy, which gets the
        // same settings through newBuilder.
        setRequestRetryAfterNetOk(new RequestRetryAfterNetOk(requestKey, 1));
        // The copy has no repeat settings but does have the retry settings, so its enqueue takes
        // the retry-only branch with a cache-forced policy.
        mAssociatedRequest = newBuilder()
                .setRequestCache(RequestCache.forceCache(requestKey))
                .setRequestRepeat(null)
                .setCallback((RetrofitProxy.HttpCallback) null)
                .setCallback(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        okhttp3.Response rawResponse = response.raw();
                        // A network response means the data did not come only from cache, so the
                        // alarm's trigger time is saved, which lets the repeat schedule count this
                        // fetch.
                        if (rawResponse.networkResponse() != null) {
                            // 不是使用缓存
                            mRequestRepeat.mAlarm.saveTriggerTime(mRequestRepeat.mSp, mRequestRepeat.mAlarmId);
                        }
                        callback.onResponse(call, response);
                        // After the cached result is delivered, this request switches to
                        // network-only caching and starts its repeat-with-retry cycle.
                        setRequestCache(RequestCache.forceNetworkOnly(requestKey)).enqueue(context);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        callback.onFailure(call, t);
                        // If the copy was not cancelled and the controller is not retrying the
                        // key, this request's repeat-with-retry cycle starts anyway, with whatever
                        // cache policy it had when the copy was made.
                        if (!call.isCanceled() && !RetryAfterNetOkCtrl.getInstance(context).isRetry(requestKey)) {
                            enqueue(context);
                        }
                    }
                });
        mAssociatedRequest.enqueue(context);
    }


    /**
     * 每次请求都使用网络
     */
    void enqueueForceNetworkRepeat(Context context) {
        // Same reset as the cache-first path; with retry now set, enqueue takes the
        // repeat-with-retry branch, and every run uses network-only caching.
        setRepeatType(RepeatType.repeat_noraml);
        String requestKey = mRequestRepeat.mRequestKey;
        setRequestRetryAfterNetOk(new RequestRetryAfterNetOk(requestKey, 1));
        setRequestCache(RequestCache.forceNetworkOnly(requestKey)).enqueue(context);
    }

    /**
     * 仅仅正常请求
     */
    void enqueueRaw(Context context) {
        // A new call is built on every run, so each repeat or retry sends a fresh request.
        mCall = buildCall(context);
        if (mCallback != null) {
            mCall.enqueue(mCallback);
        } else if (mHttpCallback != null) {
            mCall.enqueue(new RetrofitProxy.RetrofitCallback<ResponseBody>(mHttpCallback));
        } else {
            // With no callback at all this throws; on the repeat or retry paths it throws when the
            // controller runs the task.
            throw new IllegalArgumentException("执行enqueue方法，callback不能为空！");
        }
    }

    /**
     * 失败后等待网络OK时重试
     */
    void enqueueRetryAfterNetOk(final Context context) {
        String requestKey = mRequestRetryAfterNetOk.mRequestKey;
        int maxRetry = mRequestRetryAfterNetOk.mMaxRetryCount;
        // Tags the request with its key in a header; repeated runs overwrite the same entry.
        addHeader("retry_after_net_ok_key", requestKey);
        // The controller decides when, and how many times up to maxRetry, the task runs.
        RetryAfterNetOkCtrl.getInstance(context).call(requestKey, maxRetry, new Runnable() {
            @Override
            public void run() {
                enqueueRaw(context);
            }
        });
    }

    /**
     * 通过 RepeatRequestCtrl 重复执行 runnable
     */
    void enqueueRepeat(final Context context, Runnable runnable) {
        SharedPreferences sp = mRequestRepeat.mSp;
        CustomAlarm alarm = mRequestRepeat.mAlarm;
        int alarmId = mRequestRepeat.mAlarmId;
        long delayMs = mRequestRepeat.mDelay;
        long intervalMs = mRequestRepeat.mInterval;
        String requestKey = mRequestRepeat.mRequestKey;
        addHeader("repeat_request_key", requestKey);
        // The controller runs the task on the alarm with the given id, after delayMs and then
        // every intervalMs, and keeps its state in the given SharedPreferences.
        RepeatRequestCtrl.getInstance().callRepeat(sp, alarm, alarmId, delayMs, intervalMs, requestKey, runnable);
    }

    /**
     * 执行同步请求
     */
    public Response execute(Context context) throws IOException {
        // Synchronous execution supports only the plain mode; repeat or retry settings throw
        // before any call is built.
        checkValid();
        if (mRequestRetryAfterNetOk != null) {
            throw new IllegalArgumentException("execute方法不支持RequestFailRetry");
        }
        if (mRequestRepeat != null) {
            throw new IllegalArgumentException("execute方法不支持RequestRepeat");
        }
        mCall = buildCall(context);
        return mCall.execute();
    }

    /**
     * 取消请求
     */
    @Override
    public void cancel(Context context) {
        if (mCall != null) {
            mCall.cancel();
        }
        if (mRequestRepeat != null) {
            RepeatRequestCtrl.getInstance().cancelRepeatCall(mRequestRepeat.mRequestKey);
        }
        if (mRequestRetryAfterNetOk != null) {
            RetryAfterNetOkCtrl.getInstance(context).cancel(mRequestRetryAfterNetOk.mRequestKey);
        }
        // Also cancels the cache-first copy, which holds its own call and retry key.
        if (mAssociatedRequest != null) {
            mAssociatedRequest.cancel(context);
        }
    }

    Call buildCall(Context context) {
        configLog();
        Retrofit retrofit = newRetrofitBuilder(context).build();
        Call result = null;
        // Retrofit rejects a null map parameter, so empty maps are put in place before the service
        // methods get them.
        if (mHeaderMap == null) {
            mHeaderMap = new HashMap<>();
        }
        if (mMethod == BaseRequest.Method.get) {
            if (mQueryMap == null) {
                mQueryMap = new HashMap<>();
            }
            result = retrofit.create(CommonService.class).get(mUrl, mHeaderMap, mQueryMap);
        } else if (mMethod == BaseRequest.Method.post) {
            // A raw body takes precedence over form fields for post, put and delete.
            if (mRequestBody != null) {
                result = retrofit.create(CommonService.class).post(mUrl, mHeaderMap, mRequestBody);
            } else {
                if (mFieldMap == null) {
                    mFieldMap = new HashMap<>();
                }
                result = retrofit.create(CommonService.class).post(mUrl, mHeaderMap, mFieldMap);
            }
        } else if (mMethod == BaseRequest.Method.put) {
            if (mRequestBody != null) {
                result = retrofit.create(CommonService.class).put(mUrl, mHeaderMap, mRequestBody);
            } else {
                if (mFieldMap == null) {
                    mFieldMap = new HashMap<>();
                }
                result = retrofit.create(CommonService.class).put(mUrl, mHeaderMap, mFieldMap);
            }
        } else {
            if (mRequestBody != null) {
                result = retrofit.create(CommonService.class).delete(mUrl, mHeaderMap, mRequestBody);
            } else {
                if (mFieldMap == null) {
                    mFieldMap = new HashMap<>();
                }
                result = retrofit.create(CommonService.class).delete(mUrl, mHeaderMap, mFieldMap);
            }
        }
        return result;
    }

    /**
     * Repeat配置
     */
    public static class RequestRepeat {
        /**
         * Alarm, store, id, delay, interval and key that enqueueRepeat passes on to
         * RepeatRequestCtrl; the cache-first path also uses the alarm, store and id to save a
         * trigger time.
         */
        CustomAlarm mAlarm;
        SharedPreferences mSp;
        int mAlarmId;
        long mDelay;
        long mInterval;
        String mRequestKey;

        public RequestRepeat(SharedPreferences sp, CustomAlarm alarm, int alarmId, long delayMs, long intervalMs, String requestKey) {
            mSp = sp;
            mAlarm = alarm;
            mAlarmId = alarmId;
            mDelay = delayMs;
            mInterval = intervalMs;
            mRequestKey = requestKey;
        }
    }

    /**
     * 失败重试配置
     */
    public static class RequestRetryAfterNetOk {
        /**
         * Key under which RetryAfterNetOkCtrl tracks this request, and the most retries it may
         * make.
         */
        String mRequestKey;
        int mMaxRetryCount;

        public RequestRetryAfterNetOk(String requestKey, int maxRetry) {
            mRequestKey = requestKey;
            mMaxRetryCount = maxRetry;
        }
    }
}
