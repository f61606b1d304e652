/*
 * Runs an Alipay subscription purchase in three stages. It first checks that the account is not
 * already subscribed, then requests a pre-order from SubscribeManager, then pays. When res_params
 * is an alipays scheme URL, payment opens that URL through a headless proxy fragment; otherwise it
 * goes through the Alipay SDK PayTask. Both payment paths end in checkOrder, which polls the
 * server order status with retries and reports a Pair of tran id and outer order id to the
 * PairCallback. A shared AtomicBoolean in BaseCallParams lets checkOrder run only once per
 * purchase, even when the SDK result races the PurchaseChecker timeout.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.logic.subscribe.logic

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.alipay.sdk.app.PayTask
import com.cs.bd.commerce.util.LogUtils
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.callback.ErrorData
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.callback.PairCallback
import com.hd.wallpaper.backgrounds.purchase.framework.logic.subscribe.SubscribeManager
import com.hd.wallpaper.backgrounds.purchase.framework.logic.subscribe.SubscribeManager.CheckOrderListener
import com.hd.wallpaper.backgrounds.purchase.framework.logic.subscribe.SubscribeManager.PurchaseInfoListener
import com.hd.wallpaper.backgrounds.purchase.framework.logic.subscribe.SubscribeManager.ResultListener
import com.hd.wallpaper.backgrounds.purchase.framework.net.bean.subscribe.SubPreOrderDTO
import com.hd.wallpaper.backgrounds.purchase.framework.net.bean.subscribe.SubTranOrder
import com.torvetec.module.common.stats.EventReporter
import com.torvetec.module.framework.statistics.StatisticsEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 支付宝逻辑
 */
object AlipayLogic {

    private const val TAG = "AlipayLogic"

    /**
     * Throws on the caller's thread for a non-FragmentActivity, before any work is posted. The
     * rest runs on the UI thread because PurchaseChecker adds a lifecycle observer in its
     * constructor, which must happen on the main thread. A new checker and params object are built
     * for every call.
     */
    fun subscribe(activity: Activity, account: String, productId: String, callback: PairCallback) {
        LogUtils.i(TAG, "[订阅] 开始执行订阅付费逻辑")
        if (activity !is FragmentActivity) {
            throw RuntimeException("unsupported activity type")
        }
        activity.runOnUiThread {
            val checker = PurchaseChecker(activity)
            val params = BaseCallParams(activity, account, productId, callback, checker)
            checkSubscribed(params)
        }
    }

    /**
     * Routes on the current purchase state: an existing subscription ends the flow with error
     * 21003, no subscription moves on to the pre-order, and a query error is passed straight
     * through to the callback.
     */
    private fun checkSubscribed(params: BaseCallParams) {
        LogUtils.i(TAG, "[订阅] 检查是否已订阅")
        SubscribeManager.queryPurchaseInfo(params.activity, params.account, object : PurchaseInfoListener {
            override fun onSuccess(data: SubTranOrder) = onResult(data)

            override fun onSubscribed(data: SubTranOrder) {
                LogUtils.e(TAG, "[订阅] 检查订阅: 失败, 用户已订阅")
                params.callback.onError(21003, "User Subscribed")
            }

            override fun onNoSubscription() {
                LogUtils.i(TAG, "[订阅] 检查订阅: 成功, 开始请求预订单")
                requestPreOrder(params)
            }

            override fun onError(resultCode: Int, errorData: ErrorData) {
                LogUtils.e(TAG, "")
                params.callback.onError(resultCode, errorData)
            }
        })
    }

    /**
     * On success the pre-order's tran_id is given to callback.onFailure before payment is
     * dispatched. On a request error nothing is paid and the error is forwarded unchanged.
     */
    private fun requestPreOrder(params: BaseCallParams) {
        LogUtils.i(TAG, "")
        SubscribeManager.requestPreOrder(params.activity, params.account, params.productId, "", object : ResultListener<SubPreOrderDTO> {
            override fun onSuccess(preOrderDTO: SubPreOrderDTO) {
                LogUtils.i(TAG, "[订阅] 预订单: 成功, 开始调用支付宝逻辑")
                params.callback.onFailure(preOrderDTO.tran_id)
                dispatchPayment(params, preOrderDTO)
            }

            override fun onError(resultCode: Int, errorData: ErrorData) {
                LogUtils.e(TAG, "" + errorData.message)
                params.callback.onError(resultCode, errorData)
            }
        })
    }

    private fun dispatchPayment(params: BaseCallParams, preOrderDTO: SubPreOrderDTO) {
        if (isAlipayScheme(preOrderDTO.res_params)) {
            startAlipayProxy(params, preOrderDTO)
        } else {
            startPaymentFirstLogic(params, preOrderDTO)
        }
    }

    /**
     * The scheme URL can only be opened by the installed Alipay app, so when the app is missing
     * the flow ends with error 21009 and no fragment is added.
     */
    private fun startAlipayProxy(params: BaseCallParams, preOrderDTO: SubPreOrderDTO) {
        if (isAlipayInstalled(params.activity)) {
            SubscribeProxyFragment.launch(params, preOrderDTO)
        } else {
            LogUtils.e(TAG, "")
            params.callback.onError(21009, "Alipay not install")
        }
    }

    /**
     * callback.onComplete is called before payment starts. PayTask.payV2 blocks, so it runs on
     * Dispatchers.Default instead of the UI thread.
     */
    private fun startPaymentFirstLogic(params: BaseCallParams, preOrderDTO: SubPreOrderDTO) {
        LogUtils.i(TAG, "[订阅] 支付宝支付: 开始调用")
        params.callback.onComplete()
        val purchaseJob = CoroutineScope(Dispatchers.Default).launch {
            val result = PayTask(params.activity).payV2(preOrderDTO.res_params, true)
            // If the checker's timeout has already cancelled this job, it has also started
            // checkOrder without a result, so the late SDK result is dropped here.
            if (!isActive) return@launch
            // Stops the checker so its timeout cannot fire after a real result has arrived.
            params.checker?.finish()
            if (!isActive) return@launch
            val payResult = PayResult(result)
            // Status "9000" and the processing statuses "8000" and "6004" all go to server
            // verification with the PayResult. Any other status ends with error 21008, using "-1"
            // when no status was returned.
            if (payResult.isSuccess()) {
                LogUtils.i(TAG, "[订阅] 支付宝支付: 成功, 开始验单")
                checkOrder(params, preOrderDTO.tran_id, payResult)
            } else if (payResult.isProcessing()) {
                LogUtils.i(TAG, "")
                checkOrder(params, preOrderDTO.tran_id, payResult)
            } else {
                val errorData = ErrorData(payResult.resultStatus ?: "-1", payResult.toString())
                LogUtils.i(TAG, "" + errorData)
                params.callback.onError(21008, errorData)
            }
        }
        // The checker gets the job only after launch, so it can cancel the job if the SDK call is
        // still running when the timeout fires.
        if (params.checker != null) {
            params.checker.start(purchaseJob) {
                LogUtils.i(TAG, "")
                checkOrder(params, preOrderDTO.tran_id, null)
            }
        }
    }

    /**
     * The compareAndSet lets only the first caller through, whether that is the SDK result, the
     * checker timeout or the proxy fragment result. Later callers only log.
     */
    private fun checkOrder(params: BaseCallParams, tranId: String, tradeResult: TradeResult?) {
        if (!params.checkStarted.compareAndSet(false, true)) {
            LogUtils.e(TAG, "[订阅] 校验订单: 已调用过校验逻辑, 禁止重复调用")
            return
        }
        if (tradeResult == null) {
            EventReporter.report(StatisticsEvent.EventBuilder(params.activity, "alipay_no_result").build())
        }
        // onPaying and onError share one retry counter, so there are at most four checks in total.
        // Trace: paying, error, paying, paying gives retry 0→1→2→3, and the fourth reply fails 3 <
        // 3 and ends with 21005. The first check runs at once (0L) and each retry waits the
        // default 1000 ms.
        var retry = 0
        startCheckOrderReal(params, tranId, object : CheckOrderListener {
            override fun onSuccess(data: Int) = onStatusChanged(data)

            override fun onPaying() {
                if (retry++ < 3) {
                    LogUtils.e(TAG, "[订阅] 校验订单: 失败, 开始重试, 正在支付")
                    startCheckOrderReal(params, tranId, this)
                } else {
                    LogUtils.e(TAG, "")
                    params.callback.onError(21005, "Check Order Paying")
                }
            }

            override fun onPaySuccess() {
                LogUtils.i(TAG, "[订阅] 校验订单: 成功, 产品已订阅")
                onOrderChecked(params, tranId, tradeResult)
            }

            // A definite failure from the server is not retried.
            override fun onPayFailed() {
                LogUtils.e(TAG, "")
                params.callback.onError(21006, "Check Order Failed")
            }

            override fun onError(resultCode: Int, errorData: ErrorData) {
                if (retry++ < 3) {
                    LogUtils.e(TAG, "" + errorData)
                    startCheckOrderReal(params, tranId, this)
                } else {
                    LogUtils.e(TAG, "" + errorData)
                    params.callback.onError(21007, errorData)
                }
            }
        }, 0L)
    }

    /**
     * A negative delay is clamped to 0, which skips the wait. The check runs on
     * Dispatchers.Default, so the thread the listener is called on depends on SubscribeManager.
     */
    private fun startCheckOrderReal(params: BaseCallParams, tranId: String, listener: CheckOrderListener, delay: Long = 1000) {
        CoroutineScope(Dispatchers.Default).launch {
            val delayMS = delay.coerceAtLeast(0)
            if (delayMS != 0L) {
                LogUtils.i(TAG, "" + (delay / 1000) + "")
                delay(delayMS)
            }
            LogUtils.i(TAG, "")
            SubscribeManager.checkOrder(params.activity, params.account, tranId, listener)
        }
    }

    /**
     * With no trade result, the outer order id is taken from a fresh purchase-info query. If that
     * query finds no subscription or fails, tranId is used for both parts of the Pair, and the
     * result is still reported as success because the server check has already confirmed payment.
     */
    private fun onOrderChecked(params: BaseCallParams, tranId: String, success: TradeResult?) {
        if (success == null) {
            LogUtils.i(TAG, "")
            SubscribeManager.queryPurchaseInfo(params.activity, params.account, object : PurchaseInfoListener {
                override fun onSuccess(data: SubTranOrder) = onResult(data)

                override fun onSubscribed(data: SubTranOrder) {
                    LogUtils.i(TAG, "[订阅] 订阅信息: 同步更新订阅信息成功, 返回订阅成功")
                    params.callback.onSuccess(Pair(tranId, data.partner_tran_id))
                }

                override fun onNoSubscription() {
                    LogUtils.e(TAG, "[订阅] 订阅信息: 同步异常, 使用订单号作为外部订单号 [订单为空]")
                    params.callback.onSuccess(Pair(tranId, tranId))
                }

                override fun onError(resultCode: Int, errorData: ErrorData) {
                    LogUtils.e(TAG, "[订阅] 订阅信息: 同步异常, 使用订单号作为外部订单号 " + errorData.message)
                    params.callback.onSuccess(Pair(tranId, tranId))
                }
            })
        } else {
            // With a trade result, purchase info is refreshed with no listener and tradeNo is
            // used. tradeNo is null for a processing PayResult or a non-"10000" AgreementResult,
            // and then tranId is used instead.
            LogUtils.i(TAG, "")
            SubscribeManager.queryPurchaseInfo(params.activity, params.account, null)
            params.callback.onSuccess(Pair(tranId, success.tradeNo ?: tranId))
        }
    }

    private fun isAlipayScheme(schemeUrl: String?): Boolean {
        return schemeUrl != null && schemeUrl.startsWith("alipays://platformapi/startapp?appId=")
    }

    /**
     * Scans the list of installed packages for the Alipay package name. Any exception counts as
     * not installed.
     */
    private fun isAlipayInstalled(context: Context): Boolean {
        try {
            val packageInfo = context.packageManager.getInstalledPackages(0).let { packages ->
                packages.firstOrNull { it.packageName == "com.eg.android.AlipayGphone" }
            }
            return packageInfo != null
        } catch (e: Exception) {
            return false
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 内部类
    ///////////////////////////////////////////////////////////////////////////
    data class BaseCallParams(
            val activity: FragmentActivity,
            val account: String,
            val productId: String,
            val callback: PairCallback,
            val checker: PurchaseChecker? = null,
            val checkStarted: AtomicBoolean = AtomicBoolean(false))

    /**
     * Guards against a PayTask call that never returns. While the owner is resumed, a 3-second
     * timeout is armed; if the job is still active when it fires, the job is cancelled and the
     * verified callback runs checkOrder without a result.
     */
    class PurchaseChecker(private val lifecycleOwner: LifecycleOwner) {
        private val handler = Handler(Looper.getMainLooper())

        private var job: Job? = null
        private var onVerified: (() -> Unit)? = null
        /**
         * Set only between start and destroy. While false, lifecycle events do not arm or disarm
         * the timeout.
         */
        private var active = false
        /**
         * Mirrors whether timeoutRunnable is currently posted, which lets setTimeoutEnabled skip
         * repeated calls.
         */
        private var timeoutScheduled = false
        /**
         * Once set, the checker can never act again, even if a runnable that was already posted
         * still runs.
         */
        private var destroyed = false
        private val timeoutRunnable = Runnable {
            if (destroyed) return@Runnable
            if (timeoutScheduled) {
                timeoutScheduled = false
                verifyJobCompleted()
            }
        }

        /**
         * Pausing, for example while the Alipay UI covers the activity, disarms the timeout, and
         * resuming re-arms the full 3 s. Example: start at 0 s, pause at 1 s, resume at 20 s; the
         * timeout fires at 23 s unless finish was called first.
         */
        private val lifecycleObserver = object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                if (destroyed || !active) return
                setTimeoutEnabled(true)
            }

            override fun onPause(owner: LifecycleOwner) {
                if (destroyed || !active) return
                setTimeoutEnabled(false)
            }
        }

        init {
            lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
        }

        /**
         * Must be called after the job is launched; arms the timeout at once, whether or not the
         * owner is resumed at that moment.
         */
        fun start(job: Job, verified: () -> Unit) {
            LogUtils.i(TAG, "")
            active = true
            this.job = job
            this.onVerified = verified
            setTimeoutEnabled(true)
        }

        /**
         * Called from the payment coroutine when PayTask returns; disarms the timeout and makes
         * the checker inert.
         */
        fun finish() {
            LogUtils.i(TAG, "")
            setTimeoutEnabled(false)
            destroyChecker()
        }

        fun destroyChecker() {
            LogUtils.i(TAG, "")
            destroyed = true
            active = false
            job = null
            onVerified = null
            // finish can run on a background thread, so the observer is removed through a
            // coroutine on the main dispatcher.
            lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
            }
        }

        /**
         * Runs on the main looper when the timeout fires. The verified callback runs only if the
         * payment job is still running; in every case the checker is destroyed afterwards.
         */
        private fun verifyJobCompleted() {
            LogUtils.e(TAG, "")
            if (job == null) {
                LogUtils.e(TAG, "")
                destroyChecker()
                return
            }
            if (job!!.isActive) {
                LogUtils.i(TAG, "[订阅] [状态校验器] 回调成功, 执行正常流程的协程任务")
                job!!.cancel()
                onVerified?.invoke()
            } else {
                LogUtils.e(TAG, "")
            }
            destroyChecker()
        }

        /**
         * Making this idempotent keeps at most one timeoutRunnable posted, even when resume events
         * repeat.
         */
        private fun setTimeoutEnabled(enabled: Boolean) {
            if (timeoutScheduled == enabled) return
            if (enabled) {
                timeoutScheduled = true
                handler.postDelayed(timeoutRunnable, 3000)
            } else {
                timeoutScheduled = false
                handler.removeCallbacks(timeoutRunnable)
            }
        }
    }

    internal interface TradeResult {
        val tradeNo: String?
    }

    /**
     * Built from the result map returned for the scheme flow. tradeNo is agreement_no, and only
     * when code is "10000".
     */
    private class AgreementResult(rawResult: Map<String?, String?>) : TradeResult {
        private val code: String?
        private val externalAgreementNo: String?
        private val agreementNo: String?

        init {
            code = rawResult["code"]
            externalAgreementNo = rawResult["external_agreement_no"]
            agreementNo = rawResult["agreement_no"]
        }

        fun isSuccess(): Boolean {
            return code == "10000"
        }

        override val tradeNo: String?
            get() = if (isSuccess()) agreementNo else null

        override fun toString(): String {
            return "code[$code]; orderId[$externalAgreementNo]; outerOrderID[$agreementNo]"
        }
    }

    /**
     * Copies the resultStatus, result and memo entries from the PayTask map; any other keys are
     * ignored.
     */
    internal class PayResult(rawResult: Map<String, String>) : TradeResult {
        var resultStatus: String? = null
            private set
        var result: String? = null
        private var memo: String? = null

        init {
            LogUtils.i(TAG, "")
            for (key in rawResult.keys) {
                LogUtils.i(TAG, "" + key + "] value[" + rawResult[key] + "]")
                when (key) {
                    "resultStatus" -> resultStatus = rawResult[key]
                    "result" -> result = rawResult[key]
                    "memo" -> memo = rawResult[key]
                }
            }
        }

        fun isSuccess(): Boolean {
            return resultStatus == "9000"
        }

        fun isProcessing(): Boolean {
            return resultStatus == "8000" ||
                    resultStatus == "6004"
        }

        /**
         * Only a successful result is parsed. out_trade_no is read from
         * alipay_trade_app_pay_response in the result JSON, and a parse failure returns null so
         * the caller falls back to tranId.
         */
        override val tradeNo: String?
            get() {
                var json: String? = null
                if (isSuccess()) {
                    json = result
                }
                var orderId: String? = null
                if (json == null) return null
                try {
                    orderId = JSONObject(json).getJSONObject("alipay_trade_app_pay_response").getString("out_trade_no")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return orderId
            }

        override fun toString(): String {
            return "resultStatus[$resultStatus]; memo[$memo]; result[$result]"
        }
    }

    /**
     * Headless fragment that opens the Alipay scheme URL for a result. Requests are kept in a
     * static map keyed by the fragment's hashCode, so a request must be stored before the fragment
     * looks it up.
     */
    class SubscribeProxyFragment : Fragment() {
        companion object {
            private val pendingRequests = mutableMapOf<Int, Pair<BaseCallParams, SubPreOrderDTO>>()
            /**
             * Reuses an existing proxy under the tag and starts payment on it directly. Otherwise
             * it stores the request first, replaces any foreign fragment using the same tag, and
             * runs executePendingTransactions so onCreate registers the launcher and starts
             * payment during this call.
             */
            fun launch(params: BaseCallParams, preOrderDTO: SubPreOrderDTO) {
                val activity = params.activity
                val fragmentManager = activity.supportFragmentManager
                activity.runOnUiThread {
                    val instance = fragmentManager.findFragmentByTag("subscribe.logic.report_fragment_tag")
                    if (instance is SubscribeProxyFragment) {
                        pendingRequests[instance.hashCode()] = Pair(params, preOrderDTO)
                        instance.launchPayment()
                    } else {
                        val fragment = SubscribeProxyFragment()
                        pendingRequests[fragment.hashCode()] = Pair(params, preOrderDTO)
                        val transaction = fragmentManager.beginTransaction()
                        if (instance != null) {
                            transaction.remove(instance)
                        }
                        transaction.add(fragment, "subscribe.logic.report_fragment_tag").commit()
                        fragmentManager.executePendingTransactions()
                    }
                }
            }
        }

        private var resultLauncher: ActivityResultLauncher<Intent>? = null
        /**
         * registerForActivityResult has to be called in onCreate, before the fragment is started,
         * so registration comes before the first launchPayment.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            registerResultLauncher()
            launchPayment()
        }

        private fun registerResultLauncher() {
            resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                onResult(it)
            }
        }

        /**
         * Removing the entry makes any later result for this fragment return early. A null or
         * empty scheme result is still verified on the server, but without a trade result.
         */
        private fun onResult(result: ActivityResult) {
            val pendingRequest = pendingRequests.remove(hashCode()) ?: return
            val mapResult = AlipaySchemeManager.consumeResult(pendingRequest.second.tran_id)
            if (mapResult == null || mapResult.isEmpty()) {
                LogUtils.i(TAG, "")
                checkOrder(pendingRequest.first, pendingRequest.second.tran_id, null)
            } else {
                LogUtils.i(TAG, "")
                checkOrder(pendingRequest.first, pendingRequest.second.tran_id, AgreementResult(mapResult))
            }
        }

        /**
         * Does nothing until the launcher exists or when no request is stored. The tran_id is
         * handed to AlipaySchemeManager before the scheme URL is opened with ACTION_VIEW.
         */
        fun launchPayment() {
            LogUtils.i(TAG, "[订阅] 支付宝支付: 开始调用")
            if (resultLauncher == null) return
            val pendingRequest = pendingRequests[hashCode()] ?: return
            val orderId = pendingRequest.second.tran_id
            val resParams = pendingRequest.second.res_params
            AlipaySchemeManager.setAgreementNo(orderId)
            resultLauncher?.launch(Intent(Intent.ACTION_VIEW, Uri.parse(resParams)))
        }

        /**
         * Drops this fragment's request so the static map no longer holds params, which include
         * the activity, once the fragment is gone.
         */
        override fun onDestroy() {
            super.onDestroy()
            pendingRequests.remove(hashCode())
        }
    }
}
