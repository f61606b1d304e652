/*
 * Holds the agreement number of the pending Alipay sign request and stores the sign results that
 * arrive by scheme intent. setAgreementNo must be called before the callback arrives, because
 * handleIntent stores a result only when its external_agreement_no equals that number.
 * consumeResult then returns the stored result for that number and removes it, so each result can
 * be read once.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.logic.subscribe.logic

import android.content.Intent
import com.cs.bd.commerce.util.LogUtils
import java.util.concurrent.atomic.AtomicReference

private const val TAG = "AlipaySchemeManager"

/**
 * 支付宝scheme请求
 */
object AlipaySchemeManager {
    private val agreementNo: AtomicReference<String?> = AtomicReference<String?>()
    /**
     * Keyed by external agreement number. Each entry holds external_agreement_no, agreement_no and
     * code taken from the callback URI.
     */
    private val agreementResults: MutableMap<String?, Map<String?, String?>?> =
        mutableMapOf()

    fun setAgreementNo(agreementNo: String?) {
        this.agreementNo.set(agreementNo)
    }

    fun consumeResult(orderId: String?): Map<String?, String?>? {
        // A result stored under an older number is no longer returned once agreementNo has been
        // replaced.
        if (orderId != null && orderId == this.agreementNo.get()) {
            return agreementResults.remove(orderId)
        }
        return null
    }

    fun handleIntent(intent: Intent) {
        // Intents without a data URI are ignored.
        val data = intent.getData() ?: return

        val query = data.getQuery()
        val method = data.getQueryParameter("method")
        val externalAgreementNo = data.getQueryParameter("external_agreement_no")

        LogUtils.i(TAG, "[Res] scheme   : [" + data.getScheme() + "]")
        LogUtils.i(TAG, "[Res] host     : [" + data.getHost() + "]")
        LogUtils.i(TAG, "[Res] path     : [" + data.getPath() + "]")
        LogUtils.i(TAG, "[Res] params   : [" + query + "]")

        // 协议签署
        if (method == "alipay.user.agreement.page.sign.return" && (this.agreementNo.get() == externalAgreementNo)) {
            LogUtils.i(TAG, "[Res] method   : [" + method + "]")
            LogUtils.i(TAG, "[Res] orderId  : [" + externalAgreementNo + "]")
            agreementResults.put(
                externalAgreementNo, mapOf(
                    "external_agreement_no" to externalAgreementNo,
                    "agreement_no" to data.getQueryParameter("agreement_no"),
                    "code" to data.getQueryParameter("code")
                )
            )
        }
    }
}
