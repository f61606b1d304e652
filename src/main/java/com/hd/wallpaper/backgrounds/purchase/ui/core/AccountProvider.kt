/*
 * Supplies an account string to callers, or null when none.
 */
package com.hd.wallpaper.backgrounds.purchase.ui.core

interface AccountProvider {
    fun getAccount(): String?
}
