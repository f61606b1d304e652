/*
 * Holds the image and label resource ids for one subscription banner and builds the fixed list of
 * banners that the banner adapter shows.
 */
package com.hd.wallpaper.backgrounds.purchase.ui.style2

import com.hd.wallpaper.backgrounds.R

class StyleItem(
    val imageRes: Int,
    val labelRes: Int,
    private val subtitleRes: Int = R.string.purchase_style_default_subtitle,
) {
    companion object {
        /**
         * Builds six items in a fixed order (bg, young, cut, hair, art, old), each using the
         * default subtitle.
         */
        fun createItems(listSize: Int): List<StyleItem> {
            return listOf<StyleItem>(
                StyleItem(R.mipmap.subscribe_pic_bg, R.string.subscribe_label_bg),
                StyleItem(R.mipmap.subscribe_pic_young, R.string.subscribe_label_young),
                StyleItem(R.mipmap.subscribe_pic_cut, R.string.subscribe_label_cut),
                StyleItem(R.mipmap.subscribe_pic_hair, R.string.subscribe_label_hair),
                StyleItem(R.mipmap.subscribe_pic_art, R.string.subscribe_label_art),
                StyleItem(R.mipmap.subscribe_pic_old, R.string.subscribe_label_old),
            )
        }
    }
}
