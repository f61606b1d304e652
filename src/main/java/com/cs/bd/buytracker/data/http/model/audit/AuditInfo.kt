/*
 * Holds an audit state that Gson reads from the JSON field "state", where 1 means auditing and 0
 * means not.
 */
package com.cs.bd.buytracker.data.http.model.audit

import com.google.gson.annotations.SerializedName

/**
 * 审计状态
 *
 * 0:未审计; 1:审计
 */
class AuditInfo {
    companion object {
        const val AUDITING: Int = 1
        const val NOT_AUDITING: Int = 0
    }
    @SerializedName("state")
    var auditState: Int = 0
        set(value) {
            field = value
        }
    fun isAuditing() = auditState == 1
}
