/*
 * Keeps a mould only when both its download url and its list preview url are non-null and
 * non-empty, as TextUtils.isEmpty checks them.
 */
package com.torvetec.module.figureedit.transform;

import android.text.TextUtils;

import com.torvetec.module.figureedit.bean.MouldBean;

import io.reactivex.functions.Predicate;

/**
 * Only moulds that can be shown and downloaded.
 */
public class MouldVisibleFilter implements Predicate<MouldBean> {
    @Override
    public boolean test(MouldBean mould) {
        return !TextUtils.isEmpty(mould.downloadUrl) && !TextUtils.isEmpty(mould.previewUrl);
    }
}
