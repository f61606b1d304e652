/*
 * Top-level helpers that run work on the main thread through one shared Handler bound to the main
 * looper. The post and postDelayed functions queue lambdas or Runnables on it. Toasts are built on
 * that thread from the SDK context. The LiveData extensions set a value directly when already on
 * the main thread and post it otherwise.
 */
package com.cs.bd.ad.manager.extend

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import com.cs.bd.ad.AdSdkApi

private val handler = Handler(Looper.getMainLooper())

fun post(r: () -> Unit) {
    handler.post { r() }
}

/**
 * The lambda is wrapped in a new Runnable the caller never sees, so removeCallbacks cannot cancel
 * it; use the Runnable overload when cancelling is needed.
 */
fun postDelayed(l: Long, r: () -> Unit) {
    handler.postDelayed({ r() }, l)
}

fun postDelayed(l: Long, r: Runnable) {
    handler.postDelayed(r, l)
}

fun removeCallbacks(r: Runnable) {
    handler.removeCallbacks(r)
}

fun toast(text: String, duration: Int = Toast.LENGTH_SHORT) {
    post { Toast.makeText(AdSdkApi.getContext(), text, duration).show() }
}

fun toast(resId: Int, duration: Int = Toast.LENGTH_SHORT) {
    post { Toast.makeText(AdSdkApi.getContext(), resId, duration).show() }
}

/**
 * LiveData通知自数据更新
 */
@Suppress("RedundantVisibilityModifier", "EXTENSION_SHADOWED_BY_MEMBER")
public fun <T> MutableLiveData<T>.notifySelf() {
    // Setting value is only allowed on the main thread; postValue from another thread delivers the
    // current value later on the main thread, which re-notifies observers even though the data is
    // unchanged.
    if (Looper.myLooper() == Looper.getMainLooper()) {
        this.value = this.value
    } else {
        this.postValue(this.value)
    }
}


fun <T> MutableLiveData<T>.notify(value: T) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        this.value = value
    } else {
        this.postValue(value)
    }
}
