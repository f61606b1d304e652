/*
 * Shows string-resource toasts through one reused Toast and drops a repeat of the same text within
 * two seconds.
 */
package com.hd.wallpaper.backgrounds.toast

import android.widget.Toast
import androidx.annotation.StringRes
import com.hd.wallpaper.backgrounds.TorveTecApplication
import java.util.Calendar

// Toast 的辅助类
object ToastUtils2 {

    private var toast: Toast? = null
    private var lastMessage:String = ""
    /**
     * Starts at object creation time.
     */
    private var lastShownTime:Long = System.currentTimeMillis()

    fun showToast(
        @StringRes messageResId: Int,
        duration: Boolean = false,
        ) {
        val application = TorveTecApplication.getApplication().applicationContext
        val message = application.getString(messageResId)
        val currentTime = Calendar.getInstance().timeInMillis
        val delta = currentTime - lastShownTime
        // With a toast shown at t, the same text at t+1500 ms is dropped and at t+2500 ms is
        // shown; different text is shown at once.
        if (lastMessage == message && delta <= 2000) {
            return
        }
        lastShownTime = Calendar.getInstance().timeInMillis
        lastMessage = message
        // The existing Toast gets its text and duration replaced rather than a new one being
        // created.
        var subject = toast
        if (subject == null) {
            subject = Toast.makeText(application, message, if (duration) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
            toast = subject
        } else {
            subject?.setText(message)
            subject?.setDuration(if (duration) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
        }

        toast?.show()
    }
}
