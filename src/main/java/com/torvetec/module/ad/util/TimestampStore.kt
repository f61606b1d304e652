/*
 * Writes and reads Long timestamps by key in the MmkvUtils store; setTimestamp defaults to the
 * current wall-clock time in milliseconds.
 */
package com.torvetec.module.ad.util

import com.torvetec.module.common.util.kit.MmkvUtils

object TimestampStore {

    fun setTimestamp(key: String, timestamp: Long = System.currentTimeMillis()) {
        val mmkv = MmkvUtils.mmkv
        mmkv.encode(key, timestamp)
    }

    fun getTimestamp(key: String, defaultValue: Long): Long {
        val mmkv = MmkvUtils.mmkv
        return mmkv.decodeLong(key, defaultValue)
    }
}
