/*
 * Common base for the buyout and subscription logic, adding statistics reporting to the purchase
 * view-model logic.
 */
package com.hd.wallpaper.backgrounds.purchase.ui

import androidx.appcompat.app.AppCompatActivity

abstract class BasePurchaseLogic(hostActivity: AppCompatActivity, purchaseView: PurchaseView) : AbsPurchaseViewModelStatisticLogic(hostActivity, purchaseView)
