/*
 * Holds an error code as text together with its message, and compares by value on both fields.
 */
package com.hd.wallpaper.backgrounds.purchase.framework.logic.base.callback

/**
 * 接口错误参数
 */
class ErrorData(val code: String, val message: String) {
    /**
     * Int codes are stored in decimal text, so ErrorData(404, "x") equals ErrorData("404", "x").
     */
    constructor(code: Int, message: String) : this(code.toString(), message)

    override fun toString(): String {
        return "Code[$code]-Msg[$message]"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ErrorData) return false
        if (code != other.code) return false
        if (message != other.message) return false
        return true
    }

    /**
     * Mixes both fields with the usual 31 multiplier, consistent with equals.
     */
    override fun hashCode(): Int {
        var result = code.hashCode()
        result = 31 * result + message.hashCode()
        return result
    }
}
