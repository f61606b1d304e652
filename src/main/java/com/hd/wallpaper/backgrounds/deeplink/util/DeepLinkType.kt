/*
 * Enumerates two deep link kinds, NONE and a second constant.
 */
package com.hd.wallpaper.backgrounds.deeplink.util

enum class DeepLinkType {
    NONE, Kwai
}
