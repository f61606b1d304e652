package com.torvetec.module.common.router.vip;

public interface IVipService {

    boolean isVip();
}
