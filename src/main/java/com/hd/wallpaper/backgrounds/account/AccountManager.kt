/*
 * Keeps the single user account in MMKV as Gson JSON and mirrors saves into a LiveData. When
 * nothing is stored, loadAccount creates and persists a default account from the device's Android
 * ID.
 */
package com.hd.wallpaper.backgrounds.account

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.cs.bd.commerce.util.http.HttpHeadUtil
import com.google.gson.Gson
import com.torvetec.module.common.util.kit.MmkvUtils
import com.torvetec.module.framework.base.BaseApplication

object AccountManager {

    /**
     * Observers receive a value only when saveAccount runs; reading an existing stored account
     * does not post to it.
     */
    private val liveData: MutableLiveData<AccountInfo> by lazy {
        MutableLiveData()
    }

    fun getAccountLiveData(): LiveData<AccountInfo> {
        return liveData
    }

    private fun saveAccount(accountInfo: AccountInfo) {
        MmkvUtils.mmkv.encode("key_user_account", Gson().toJson(accountInfo))
        // postValue hands the update to the main thread, so saving works off the main thread too.
        liveData.postValue(accountInfo)
    }

    /**
     * Returns a new default account when the stored string is missing or empty, and null when the
     * stored JSON fails to parse.
     */
    fun loadAccount(): AccountInfo? {
        val data = MmkvUtils.mmkv.decodeString("key_user_account", "")
        if (data.isNullOrEmpty()) {
            return createDefaultAccount(BaseApplication.sApplication)
        }
        return try {
            Gson().fromJson(data, AccountInfo::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun createDefaultAccount(context: Context): AccountInfo {
        val userId = HttpHeadUtil.getAndroidId(context)
        val accountInfo = AccountInfo(
            userId = "aid_" + userId
        )
        saveAccount(accountInfo)
        return accountInfo
    }
}
