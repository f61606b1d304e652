/*
 * Stores the time of the latest unuploaded like in a private shared-preferences file and exposes
 * reading and writing as Singles that touch storage on the IO scheduler and emit on the main
 * thread. Both methods use one key, and a value that was never written reads as 0, which
 * WallpaperLikeModel treats as nothing pending.
 */
package com.hd.wallpaper.backgrounds.wallpaperdetial.model.local.sp;

import android.content.Context;

import com.torvetec.module.framework.base.model.local.sp.SharedPrefModel;
import com.torvetec.module.framework.util.log.Logger;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class LikeTimePrefs extends SharedPrefModel {

    public LikeTimePrefs(Context context) {
        super(context, "WallPaperDetial", Context.MODE_PRIVATE);
    }

    // 保存最后点赞时间
    public Single<Long> saveLastLikeTime(final long time) {
        // Emits the time that was saved so callers can chain on it; saving 0 clears the pending
        // marker.
        return Single.just("last_unupload_like_time")
                .observeOn(Schedulers.io())
                .map((Function<String, Long>) key -> {
                    put(key, time);
                    Logger.debug("WallPaperDetial", "likeTime=" + get(key, 0L));
                    return time;
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    // 获取点赞时间
    public Single<Long> loadLastLikeTime() {
        return Single.just("last_unupload_like_time")
                .observeOn(Schedulers.io())
                .map((Function<String, Long>) key -> {
                    Logger.debug("WallPaperDetial", "likeTime=" + get(key, 0L));
                    // Returns 0L when the key has never been written.
                    return get(key, 0L);
                })
                .observeOn(AndroidSchedulers.mainThread());
    }
}
