/*
 * Wraps each mould in a MouldItem, which starts locked, so only moulds without vipRequired are
 * available.
 */
package com.torvetec.module.figureedit.transform;

import com.torvetec.module.figureedit.bean.MouldBean;
import com.torvetec.module.figureedit.bean.MouldItem;

import io.reactivex.functions.Function;

public class MouldToItemMapper implements Function<MouldBean, MouldItem> {
    @Override
    public MouldItem apply(MouldBean mould) {
        return new MouldItem(mould);
    }
}
