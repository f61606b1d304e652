/*
 * Measures wall-clock seconds elapsed since a millisecond timestamp, either raw or rounded to two
 * decimals.
 */
package com.torvetec.module.ad.util.kit

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

fun elapsedSeconds(startMillis: Long): Float {
    return (System.currentTimeMillis() - startMillis) / 1000f
}

fun roundedElapsedSeconds(startMillis: Long): Float {
    val seconds = elapsedSeconds(startMillis)
    val decimalFormat = DecimalFormat("#.##")
    // The separator is forced to '.' so that toFloatOrNull can parse the text in locales that use
    // a comma; for example, 1.234 s formats as "1.23".
    decimalFormat.decimalFormatSymbols = DecimalFormatSymbols().apply {
        decimalSeparator = '.'
    }
    return decimalFormat.format(seconds).toFloatOrNull() ?: seconds
}
