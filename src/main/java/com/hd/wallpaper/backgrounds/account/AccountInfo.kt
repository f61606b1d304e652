/*
 * Immutable user record keyed by userId; name and avatar default to empty strings.
 */
package com.hd.wallpaper.backgrounds.account

data class AccountInfo(
    val userId: String,
    val userName: String = "",
    val avatarUrl: String = "",
) {
    override fun toString(): String {
        return "AccountInfoBean(userId=$userId, userName=$userName, avatarUrl=$avatarUrl)"
    }
}
