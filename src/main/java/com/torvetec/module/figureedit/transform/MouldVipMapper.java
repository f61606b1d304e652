/*
 * Recomputes a mould's vipRequired from the VIP service and passes the same object on.
 */
package com.torvetec.module.figureedit.transform;

import com.torvetec.module.common.router.ServiceRouter;
import com.torvetec.module.common.router.vip.IVipService;
import com.torvetec.module.figureedit.bean.MouldBean;

import io.reactivex.functions.Function;

/**
 * A VIP user needs no unlock for VIP moulds.
 */
public class MouldVipMapper implements Function<MouldBean, MouldBean> {
    @Override
    public MouldBean apply(MouldBean mould) {
        // True only for a charged mould when the user is not VIP.
        mould.vipRequired = mould.vip && !ServiceRouter.getService(IVipService.class).isVip();
        return mould;
    }
}
