/*
 * Wraps the default MMKV instance with typed get and put helpers. initMmkv must run before mmkv is
 * first read, because the lazy instance comes from MMKV.defaultMMKV, which needs MMKV to be
 * initialized.
 */
package com.torvetec.module.common.util.kit

import android.content.Context
import com.tencent.mmkv.MMKV

object MmkvUtils {

    val mmkv: MMKV by lazy { MMKV.defaultMMKV() }

    fun initMmkv(context: Context) {
        MMKV.initialize(context)
    }

    fun putString(key: String, value: String?): Boolean = mmkv.encode(key, value)

    fun putBoolean(key: String, value: Boolean): Boolean = mmkv.encode(key, value)

    fun putLong(key: String, value: Long): Boolean = mmkv.encode(key, value)

    fun getString(key: String): String? = mmkv.decodeString(key)

    fun getLong(key: String): Long = mmkv.decodeLong(key)

    fun getBoolean(key: String, default: Boolean): Boolean = mmkv.decodeBool(key, default)
}
