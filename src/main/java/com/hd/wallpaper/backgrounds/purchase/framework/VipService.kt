package com.hd.wallpaper.backgrounds.purchase.framework

import com.torvetec.module.common.router.vip.IVipService

/**
 * The app's IVipService, found by ServiceRouter by this class name: a user is VIP once a
 * subscription or buyout is stored.
 */
class VipService : IVipService {
    override fun isVip(): Boolean = PurchaseManager.instance.isReady()
}
