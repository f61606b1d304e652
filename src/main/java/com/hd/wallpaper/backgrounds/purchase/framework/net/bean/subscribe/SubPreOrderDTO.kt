/*
 * Result of a subscription pre-order: a transaction id and optional response parameters that may
 * be null.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.net.bean.subscribe

data class SubPreOrderDTO(
        val tran_id: String,
        val res_params: String?
)
