/*
 * Follows activity lifecycle callbacks to tell when the app moves between background and
 * foreground, and notifies hot-start listeners when it comes back. A counter of started activities
 * drives the transitions: falling to zero marks the app as background and remembers the stopped
 * activity's class name, and rising to one while in background marks it as foreground. A hot start
 * is reported only after an activity matching AdContext's home classes has been created, and not
 * when the returning or last stopped activity is a splash or AdActivity screen. None of this state
 * changes until register has run.
 */
package com.torvetec.module.ad.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.torvetec.module.ad.AdContext
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

object ForegroundTracker : Application.ActivityLifecycleCallbacks {

    private var startedCount = 0
    private var adRelaunch = false
    private var inBackground = false
    private var adActivityCreated = false

    private val registered = AtomicBoolean(false)

    private var backgroundActivityName = ""

    /**
     * Holds activities from creation until destruction, in creation order, as strong references.
     */
    private val activityStack = mutableListOf<Activity>()

    private val hotStartListeners = mutableListOf<HotStartListener>()

    interface HotStartListener {
        fun onHotStart(activity: Activity)
    }

    /**
     * Compare-and-set keeps repeated calls from registering the callbacks more than once.
     */
    fun register(application: Application) {
        if (registered.compareAndSet(false, true)) {
            application.registerActivityLifecycleCallbacks(this)
        }
    }

    /**
     * Listeners that are equal to one already added are ignored, so each one is notified once per
     * hot start.
     */
    fun addHotStartListener(listener: HotStartListener) {
        if (!hotStartListeners.contains(listener)) {
            hotStartListeners.add(listener)
        }
    }

    fun isInBackground(): Boolean = inBackground

    private fun isReturningToAd(): Boolean = inBackground && isAdActivity(backgroundActivityName)

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activityStack.add(activity)
        if (isAdActivity(getActivityName(activity))) {
            adActivityCreated = true
        }
        if (isReturningToAd()) {
            adRelaunch = true
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        activityStack.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        // inBackground starts false, so the first start on a cold launch is not treated as a
        // return. Example: A starts (count 1, no event), A stops (count 0, background, name A),
        // then A starts again (count 1, foreground, listeners may fire).
        if (++startedCount == 1 && inBackground) {
            inBackground = false
            AdLog.info("AdProcess", "[应用状态] ---------- 进入前台 ----------")
            // The AdActivity checks compare only the simple class name after the last dot.
            if (adActivityCreated) {
                adRelaunch = true
                val current = getActivityName(activity)
                val previous = backgroundActivityName
                // No hot start when coming back to a splash or ad screen
                if (current.lowercase(Locale.ROOT).contains("splash") || current.substringAfterLast('.') == "AdActivity" || previous.substringAfterLast('.') == "AdActivity") return
                AdLog.info("AdProcess", "[热启动] 触发热启动")
                hotStartListeners.forEach { it.onHotStart(activity) }
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // The check uses <= 0 so that a count going below zero still marks the app as background
        // only once.
        if (--startedCount <= 0 && !inBackground) {
            inBackground = true
            backgroundActivityName = getActivityName(activity)
            AdLog.info("AdProcess", "[应用状态] ---------- 进入后台 ----------")
        }
    }

    /**
     * Matches when the full name of any home class contains className as a substring. An empty
     * list of home classes never matches.
     */
    private fun isAdActivity(className: String): Boolean {
        val classes = AdContext.getHomeActivityClasses()
        if (classes.isEmpty()) return false
        for (cls in classes) {
            if (getClassName(cls).contains(className)) return true
        }
        return false
    }

    private fun getActivityName(activity: Activity): String = getClassName(activity::class.java)

    private fun getClassName(activityClass: Class<*>): String = activityClass.name

    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
