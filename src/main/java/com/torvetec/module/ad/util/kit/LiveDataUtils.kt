/*
 * Hands the first non-null value of a LiveData to a callback once, either at once when a value is
 * already set or through a forever observer that removes itself on the first non-null value.
 */
package com.torvetec.module.ad.util.kit

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

fun <T> LiveData<T>.observeOnce(block: (T) -> Unit) {
    val current = value
    if (current != null) {
        block(current)
        return
    }
    observeForever(object : Observer<T> {
        override fun onChanged(value: T?) {
            if (value == null) return
            removeObserver(this)
            block(value)
        }
    })
}
