/*
 * A filter task that hands the scaled bitmap to the shared TXSexModel with a fixed gender and
 * returns its result URL.
 */
package com.torvetec.module.photoedit.filter.processor.sex;

import android.content.Context;
import android.graphics.Bitmap;

import com.torvetec.module.photoedit.filter.processor.effect.FilterTask;

/**
 * 性别转换滤镜
 */
public class SexFilterProcessor extends FilterTask {
    private final int gender;
    private final TXSexModel model;

    public SexFilterProcessor(Context context, int id, String name, int gender, String uri, String key, int vipLevel, TXSexModel model) {
        // Gender is put in front of the key, so gender 1 with key "k" gives "1k" and each
        // direction gets its own key.
        super(context, id, name, uri, gender + key, vipLevel, null);
        this.gender = gender;
        this.model = model;
    }

    @Override
    protected String process(Bitmap scaled) {
        return model.swapGender(scaled, gender);
    }
}
