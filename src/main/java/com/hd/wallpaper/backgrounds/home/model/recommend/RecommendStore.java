/*
 * Counts automatic recommend pop-ups in the recommend preferences under auto_jump.
 */
package com.hd.wallpaper.backgrounds.home.model.recommend;

import android.content.Context;

import com.torvetec.module.framework.base.model.local.sp.SharedPrefModel;

/**
 * 推荐弹窗次数统计
 */
public class RecommendStore extends SharedPrefModel {

    public RecommendStore(Context context) {
        super(context, "recommend", Context.MODE_PRIVATE);
    }

    /**
     * 弹窗总次数+1
     *
     * @return +1之前的弹窗次数
     */
    public int incrementAutoJump() {
        // Example: with 2 stored, 3 is written and 2 is returned; a missing value reads as 0.
        int count = getInt("auto_jump", 0);
        putInt("auto_jump", count + 1);
        return count;
    }
}
