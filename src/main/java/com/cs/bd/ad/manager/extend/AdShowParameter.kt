/*
 * Bundles what showing an ad needs: the loaded ad data, an optional container view, and the
 * activity, held only weakly.
 */
package com.cs.bd.ad.manager.extend

import android.app.Activity
import android.view.ViewGroup
import java.lang.ref.WeakReference

class AdShowParameter(activity: Activity,
                      var adData: AdData,
                      var container: ViewGroup? = null) {

    var activityRef: WeakReference<Activity> = WeakReference(activity)

}
