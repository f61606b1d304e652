/*
 * Narrows a purchase product list to the offers shown to the user, choosing the rule from
 * paymentType. When paymentType is "1" it returns a single product by position; for any other
 * value it keeps only products whose title equals WEEKLY_TRIAL_ID. sceneId and retain only appear
 * in the log lines. The result can be empty, so callers of convert must handle an empty list.
 */
package com.hd.wallpaper.backgrounds.purchase.ui

import com.cs.bd.commerce.util.LogUtils
import com.hd.wallpaper.backgrounds.purchase.scene.getColdStartDescription
import com.hd.wallpaper.backgrounds.purchase.ui.core.ProductMapper
import com.hd.wallpaper.backgrounds.purchase.ui.core.PurchaseProduct

class AbProductFilter(
    private val sceneId: String,
    private val paymentType: String,
    private val retain: Boolean,
) : ProductMapper {

    private val tag = "Filter_AbFilter"

    companion object {
        private const val WEEKLY_TRIAL_ID = "com.alipay.week.1trial.sign6.99"
    }

    override fun convert(source: List<PurchaseProduct>): List<PurchaseProduct> {
        LogUtils.d(tag, "[商品列表过滤] 执行商品过滤")
        LogUtils.d(tag, "[商品列表过滤] - 当前场景: ${getColdStartDescription(sceneId)}")
        LogUtils.d(tag, "[商品列表过滤] - 支付方式: $paymentType")
        LogUtils.d(tag, "[商品列表过滤] - 是否挽留: $retain")

        // Positional pick: with 5 products it returns the one at index 2, with 2 products it
        // returns the last one, and with no products it returns an empty list.
        if (paymentType == "1") {
            LogUtils.d(tag, "[商品列表过滤] 目标商品[不限制]")

            // Prefer the third product, fall back to the last one
            val targetProduct = source.getOrNull(2)
            val purchaseProduct = if (targetProduct == null) {
                val lastProduct = source.lastOrNull()
                LogUtils.d(tag, "[商品列表过滤] 过滤商品[LastProduct: ${lastProduct?.getTitle() ?: "null"}]")
                listOfNotNull(lastProduct)
            } else {
                LogUtils.d(tag, "[商品列表过滤] 过滤商品[${targetProduct.getTitle()}]")
                listOf(targetProduct)
            }
            return purchaseProduct
        } else {
            LogUtils.d(tag, "[商品列表过滤] 目标商品[${WEEKLY_TRIAL_ID}]")
            // Exact, case-sensitive match on getTitle(). Every match is kept in source order, so
            // duplicates all survive.
            val purchaseProduct = source.filter { it.getTitle() == WEEKLY_TRIAL_ID }
            if (purchaseProduct.isNotEmpty()) {
                LogUtils.d(tag, "[商品列表过滤] 过滤商品[${purchaseProduct[0].getTitle()}]")
                return purchaseProduct
            } else {
                val trialProduct = filterTrialProducts(source)
                if (trialProduct.isEmpty()) {
                    LogUtils.d(tag, "[商品列表过滤] 过滤商品[null] 默认商品[null]")
                } else {
                    LogUtils.d(tag, "[商品列表过滤] 过滤商品[null] 默认商品[${trialProduct[0].getTitle()}]")
                }
                return trialProduct
            }
        }
    }

    /**
     * Keeps every product whose getTitle() equals WEEKLY_TRIAL_ID, in source order.
     */
    private fun filterTrialProducts(products: List<PurchaseProduct>): List<PurchaseProduct> {
        return products.filter { it.getTitle() == WEEKLY_TRIAL_ID }
    }
}
