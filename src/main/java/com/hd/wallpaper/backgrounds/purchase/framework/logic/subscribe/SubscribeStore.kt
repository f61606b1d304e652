package com.hd.wallpaper.backgrounds.purchase.framework.logic.subscribe

import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.PurchaseState

/**
 * The stored subscription. SubscribeManager updates and clears it, SubscribeLogic2 reads it.
 */
object SubscribeStore : PurchaseState("key_subscribe_product_id")
