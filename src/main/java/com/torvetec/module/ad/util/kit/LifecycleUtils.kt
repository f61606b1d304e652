/*
 * Reports whether a LifecycleOwner is currently at least STARTED, meaning STARTED or RESUMED.
 */
package com.torvetec.module.ad.util.kit

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

fun LifecycleOwner.isAtLeastStarted(): Boolean {
    return lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
}
