/*
 * Keeps app-wide facts in MMKV: first start time, first install version code, launch count and the
 * Android ID, plus a classification of the buy channel. init has to run before the other
 * MMKV-backed calls because it initializes MMKV, and on the first run it also pins the first start
 * time and the install version code. recordLaunch and isFirstLaunch share the cached launchCount,
 * which is loaded lazily from storage. The channel checks read from BuyChannelProxy, and
 * isChannelExcluded gates both isAdChannel and isBaiduChannel.
 */
package com.torvetec.module.common

import android.content.Context
import com.cs.bd.commerce.util.AppUtils
import com.cs.bd.commerce.util.http.HttpHeadUtil
import com.torvetec.module.common.buychannel.BuyChannelProxy
import com.torvetec.module.common.util.kit.MmkvUtils
import com.torvetec.module.framework.base.BaseApplication

object AppHelper {

    private val context: Context get() = BaseApplication.sApplication
    private val androidIdHolder by lazy { HttpHeadUtil.getAndroidId(context) }
    private var disabled = false
    private var sessionStartTime = System.currentTimeMillis()
    /**
     * A value of -1 means the count has not been loaded from storage yet in this process.
     */
    private var launchCount = -1L

    val defaultValue: String get() = "300"
    fun getChannelId(): String = defaultValue
    val isDebugBuild: Boolean get() = false
    val isPreview: Boolean get() = false
    val isInternal: Boolean get() = isDebugBuild

    fun init() {
        MmkvUtils.initMmkv(context)
        getFirstStartTime()
        getFirstInstallVersionCode()
    }

    val installTime: Long get() = AppUtils.getMyAppInstallTime(context, getFirstStartTime())

    fun getFirstStartTime(): Long {
        val mmkv = MmkvUtils.mmkv
        // -1 means nothing has been stored; the first call saves the current time, and every later
        // call returns that same saved value.
        val stored = mmkv.getLong("key_first_start_time_new", -1L)
        if (stored != -1L) return stored
        val now = System.currentTimeMillis()
        mmkv.encode("key_first_start_time_new", now)
        return now
    }

    fun getFirstInstallVersionCode(): Int {
        val mmkv = MmkvUtils.mmkv
        val stored = mmkv.getInt("key_first_install_vc", -1)
        if (stored != -1) return stored
        // The constant is saved only on the first call, so later calls keep returning the stored
        // value even if this number changes.
        val code = 563
        mmkv.encode("key_first_install_vc", code)
        return code
    }

    fun getStatisticAndroidId(): String = androidIdHolder

    fun recordLaunch() {
        sessionStartTime = System.currentTimeMillis()
        // The persisted count is read once per process, then incremented and saved; for example, a
        // stored 4 becomes 5.
        if (launchCount == -1L) {
            launchCount = MmkvUtils.mmkv.getLong("app_launch_times", 0L)
        }
        launchCount += 1L
        MmkvUtils.mmkv.putLong("app_launch_times", launchCount)
    }

    @JvmStatic
    fun isFirstLaunch(): Boolean {
        // Returns true only when the count is exactly 1; on a fresh install, a call made before
        // recordLaunch reads 0 and returns false.
        if (launchCount == -1L) {
            launchCount = MmkvUtils.mmkv.getLong("app_launch_times", 0L)
        }
        return launchCount == 1L
    }

    fun getBuyChannelId(): Int? = BuyChannelProxy.getBuyChannelCode()
    fun getBuyChannel2(): String = BuyChannelProxy.getBuyChannel()
    fun getChannelName(): String = BuyChannelProxy.getCampaign() ?: ""

    fun isBlankOrUndefined(str: String?): Boolean =
        str.isNullOrEmpty() || str == "undefined"

    // True when disabled, when no buy channel code is known, or for the codes -1, 0 and 8.
    fun isChannelExcluded(): Boolean {
        if (disabled) return true
        val code = getBuyChannelId() ?: return true
        return code == -1 || code == 0 || code == 8
    }

    fun isAdChannel(): Boolean {
        if (isChannelExcluded()) return false
        val name = getChannelName()
        // When there is no usable campaign name, the result falls back to the Baidu check.
        if (isBlankOrUndefined(name)) return isBaiduChannel()
        return runCatching {
            // "ad" has to be a whole underscore-separated token: "fb_AD_01" matches, but "fb_adx"
            // does not.
            name.lowercase().trim().split("_").contains("ad")
        }.getOrDefault(false)
    }

    fun isBaiduChannel(): Boolean {
        if (isChannelExcluded()) return false
        val channel = getBuyChannel2()
        if (channel.isEmpty()) return false
        return runCatching { channel.lowercase().contains("baidu") }.getOrDefault(false)
    }

    /**
     * Maps the YYF marker found in the campaign name to a group index:
     * 0 for none, 1 for YYF01, 2 for YYF03, 3 for YYF06.
     */
    fun getYyfType(): Int {
        val name = getChannelName()
        return when {
            // The markers are checked in order, so a name that contains both YYF01 and YYF06 gives
            // 1.
            name.contains("YYF01") -> 1
            name.contains("YYF03") -> 2
            name.contains("YYF06") -> 3
            else -> 0
        }
    }
}
