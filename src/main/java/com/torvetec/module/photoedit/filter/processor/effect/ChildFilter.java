/*
 * Shared object that asks TencentAgeApi for an aged image at a fixed target age of 10 and returns
 * the result url, or null on failure.
 */
package com.torvetec.module.photoedit.filter.processor.effect;

import android.content.Context;
import android.graphics.Bitmap;

import com.torvetec.module.photoedit.filter.processor.age.TencentAgeApi;

/**
 * 变年轻(儿童)滤镜服务: 腾讯云人脸年龄变化, 目标年龄为儿童
 */
public class ChildFilter {
    private static final long CHILD_AGE = 10;
    private static volatile ChildFilter instance;
    private final Context context;
    /**
     * The endpoint can be overridden through the face.host system property, which is read once
     * when the instance is created.
     */
    private final String host = System.getProperty("face.host", "https://ft.tencentcloudapi.com");

    private ChildFilter(Context context) {
        this.context = context;
    }

    public static ChildFilter getInstance(Context context) {
        if (instance == null) {
            synchronized (ChildFilter.class) {
                if (instance == null) {
                    instance = new ChildFilter(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * @return 结果图片的url, 失败为null
     */
    public String toChild(Bitmap source) {
        // Each call makes a new api object, so calls share no image state.
        TencentAgeApi api = new TencentAgeApi(host, "ap-guangzhou");
        api.setImage(source);
        return api.getAgeImageUrl(CHILD_AGE);
    }
}
