/*
 * Shows a centered popup that asks for a mobile number, checks it against a pattern, and uploads
 * it together with a subscription order. showDialog must run first, because it stores the
 * activity, order and dismiss callback that the click handlers and the upload path read later.
 * Tapping confirm hides the keyboard, validates the number, adds the "+86" prefix and uploads on
 * an IO coroutine tied to the activity's lifecycle. The callback-based upload is wrapped as a
 * suspend call with a 30-second limit, and its UploadState is handled on the main thread.
 */
package com.hd.wallpaper.backgrounds.purchase.ui

import android.content.Context
import android.graphics.Color
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.cs.bd.utils.ToastUtils
import com.hd.wallpaper.backgrounds.R
import com.hd.wallpaper.backgrounds.account.AccountManager
import com.hd.wallpaper.backgrounds.purchase.framework.logic.base.callback.ErrorData
import com.hd.wallpaper.backgrounds.purchase.framework.logic.subscribe.SubscribeLogic2
import com.hd.wallpaper.backgrounds.purchase.framework.logic.subscribe.SubscribeManager
import com.hd.wallpaper.backgrounds.purchase.framework.net.bean.subscribe.SubTranOrder
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import com.torvetec.module.common.stats.EventReporter
import com.torvetec.module.framework.statistics.StatisticsEvent
import java.util.regex.Pattern
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

@Suppress("EXPERIMENTAL_API_USAGE")
class UserPhoneDialog(context: Context) : CenterPopupView(context) {

    /**
     * Set only in showDialog, so reading it or tranOrder before showDialog throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var baseActivity: com.hd.wallpaper.backgrounds.purchase.ui.AbsPurchaseActivity

    /**
     * Caller's optional hook, run by the onDismiss override after the popup's own dismiss
     * handling.
     */
    private var onDismiss: (() -> Unit)? = null

    private lateinit var tranOrder: com.hd.wallpaper.backgrounds.purchase.framework.net.bean.subscribe.SubTranOrder

    /**
     * setupUi calls findViewById on the layout from getImplLayoutId, so listeners are attached
     * here rather than in the constructor.
     */
    override fun onCreate() {
        super.onCreate()
        initialization()
    }

    override fun onDismiss() {
        super.onDismiss()
        onDismiss?.invoke()
    }

    /**
     * Reports "phone_view", then stores all three fields before show(), because the handlers and
     * the upload path read them.
     */
    fun showDialog(
        baseActivity: com.hd.wallpaper.backgrounds.purchase.ui.AbsPurchaseActivity,
        tranOrder: SubTranOrder,
        onDismiss: (() -> Unit)? = null,
    ) {
        EventReporter.report(
            StatisticsEvent.EventBuilder(baseActivity, "phone_view").build()
        )
        this.baseActivity = baseActivity
        this.tranOrder = tranOrder
        this.onDismiss = onDismiss

        // Shows this instance as the popup content over a translucent black shadow; touching
        // outside dismisses it, but the back key does not.
        XPopup.Builder(baseActivity)
            .dismissOnTouchOutside(true)
            .shadowBgColor(Color.parseColor("#B3000000"))
            .isDestroyOnDismiss(false)
            .dismissOnBackPressed(false)
            .isDestroyOnDismiss(true)
            .asCustom(this).show()
    }

    private fun initialization() {

        setupUi()
    }

    /**
     * 执行了上传数据的操作
     */
    private fun uploadPhoneData() {
        // Without a logged-in user id, the method returns silently, with no toast and no event.
        val account = AccountManager.loadAccount()?.userId ?: return
        val phoneNumber = findViewById<EditText>(R.id.editText_phone_number).text.toString()
        // Only a matching number is reported and uploaded; otherwise an error toast is shown and
        // the dialog stays open for another try.
        if (verifyPhoneNumber(phoneNumber)) {
            EventReporter.report(
                StatisticsEvent.EventBuilder(baseActivity, "phone_click_correct").build()
            )
            // The prefix is added after validation, so "13812345678" is checked bare and sent as
            // "+8613812345678".
            val mobile = "+86$phoneNumber"
            uploadPhoneNumber(baseActivity, account, tranOrder, mobile)
        } else {
            ToastUtils.makeEventToast(
                context,
                resources.getString(R.string.phone_number_input_error_message),
                false
            )
        }
    }

    /**
     * 设置UI
     */
    private fun setupUi() {
        // Close reports "phone_close" and then dismisses, which also fires the caller's onDismiss
        // hook.
        findViewById<ImageView>(R.id.imageView_close).setOnClickListener {
            EventReporter.report(
                StatisticsEvent.EventBuilder(baseActivity, "phone_close").build()
            )
            dismiss()
        }
        findViewById<TextView>(R.id.textView_confirm)
            .setOnClickListener {
                EventReporter.report(
                    StatisticsEvent.EventBuilder(baseActivity, "phone_click").build()
                )
                // The keyboard is hidden before validation, so it closes whether or not the number
                // is accepted.
                hideKeyboard()
                uploadPhoneData()
            }
    }

    internal fun showKeyboard() {
        val editTextView: EditText = findViewById(R.id.editText_phone_number)
        // Focus and soft input are requested 100 ms later on the view's message queue rather than
        // immediately.
        editTextView.postDelayed({
            // 获取焦点
            editTextView.requestFocus()
            // 显示软键盘
            val imm =
                editTextView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.showSoftInput(editTextView, 0)
        }, 100)
    }

    /**
     * 隐藏键盘
     */
    private fun hideKeyboard() {
        val manager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // Uses the popup's decor view token; HIDE_NOT_ALWAYS leaves the keyboard up if it was
        // forced open.
        manager?.hideSoftInputFromWindow(
            windowDecorView.windowToken,
            InputMethodManager.HIDE_NOT_ALWAYS
        )
    }

    private fun uploadPhoneNumber(
        activity: AbsPurchaseActivity,
        account: String,
        order: SubTranOrder,
        phoneNumber: String
    ) {
        // The loading indicator is turned on here and turned off on the main thread for every
        // outcome, including timeout.
        activity.showLoading(true)
        // Launched in the activity's lifecycleScope, so destroying the activity cancels the upload
        // and the main-thread handling.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            // 超时 30 秒后视为未上传
            val uploadState =
                withTimeoutOrNull(30 * 1000) {
                    uploadPhoneNumberSuspend(context, account, order, phoneNumber)
                } ?: UploadState.UploadIdle
            withContext(Dispatchers.Main) {
                activity.showLoading(false)
                when (uploadState) {
                    is UploadState.UploadSuccess -> {
                        // Success reports "phone_upload" with "1", shows a toast and closes the
                        // dialog.
                        EventReporter.report(
                            StatisticsEvent.EventBuilder(baseActivity, "phone_upload")
                                .firstParam(
                                    "1"
                                ).build()
                        )
                        ToastUtils.makeEventToast(
                            context,
                            resources.getString(R.string.phone_number_upload_success),
                            false
                        )
                        dismiss()
                    }

                    is UploadState.Failed -> {
                        // Failure reports "2" and shows a toast; the dialog stays open so the user
                        // can confirm again.
                        EventReporter.report(
                            StatisticsEvent.EventBuilder(baseActivity, "phone_upload")
                                .firstParam(
                                    "2"
                                ).build()
                        )
                        ToastUtils.makeEventToast(
                            context,
                            resources.getString(R.string.phone_number_upload_failed),
                            false
                        )
                    }

                    is UploadState.UploadIdle -> {
                        // A timeout is also reported as "2", but instead of a toast the keyboard
                        // is reopened for another attempt.
                        EventReporter.report(
                            StatisticsEvent.EventBuilder(baseActivity, "phone_upload")
                                .firstParam(
                                    "2"
                                ).build()
                        )
                        showKeyboard()
                    }
                }
            }
        }
    }

    /**
     * The three possible outcomes of an upload; Failed keeps the code and ErrorData from onError,
     * and the handler checks only its type.
     */
    sealed class UploadState {
        object UploadSuccess : UploadState()
        data class Failed(val errorCode: Int, val errorData: ErrorData) : UploadState()
        object UploadIdle : UploadState()
    }

    /**
     * Wraps the listener API as a suspend call; whichever of onSuccess or onError fires resumes
     * the coroutine with the matching state, and a timeout cancels the wait.
     */
    private suspend fun uploadPhoneNumberSuspend(
        context: Context,
        account: String,
        order: SubTranOrder,
        phoneNumber: String
    ): UploadState = suspendCancellableCoroutine { continuation ->
        SubscribeLogic2.uploadPhoneNumber(
            context, account, order, phoneNumber,
            object : SubscribeManager.ResultListener<Unit> {
                override fun onSuccess(data: Unit) {
                    continuation.resume(UploadState.UploadSuccess)
                }

                override fun onError(code: Int, data: ErrorData) {
                    continuation.resume(UploadState.Failed(code, data))
                }
            }
        )
    }

    /**
     * 验证输入的手机号是否合法
     */
    private fun verifyPhoneNumber(phoneNumber: String): Boolean {
        // An 11-digit number that starts with 1 and has an allowed second and third digit;
        // "13812345678" matches, while "12812345678" fails on the second digit.
        val phonePattern =
            "^1(3[0-9]|4[01456879]|5[0-35-9]|6[2567]|7[0-8]|8[0-9]|9[0-35-9])\\d{8}$"
        val pattern = Pattern.compile(phonePattern)
        val matcher = pattern.matcher(phoneNumber)
        return matcher.matches()
    }

    /**
     * The layout must contain the close image, the confirm text and the phone EditText that
     * setupUi and the upload path look up.
     */
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_user_phone
    }
}
