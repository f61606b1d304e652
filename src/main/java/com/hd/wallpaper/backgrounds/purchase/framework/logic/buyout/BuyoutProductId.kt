/*
 * Single shared purchase state stored under the buyout product key.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.logic.buyout

import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.PurchaseState

object BuyoutProductId : PurchaseState("key_buyout_product_id")
