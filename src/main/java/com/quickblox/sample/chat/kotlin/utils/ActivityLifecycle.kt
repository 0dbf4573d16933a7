package com.quickblox.sample.chat.kotlin.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Counts the started activities of the app (registered in App); none started means the app is
 * in the background.
 */
object ActivityLifecycle : Application.ActivityLifecycleCallbacks {
    private var startedActivities = 0

    fun isBackground(): Boolean = startedActivities == 0

    override fun onActivityStarted(activity: Activity) {
        startedActivities++
    }

    override fun onActivityStopped(activity: Activity) {
        startedActivities--
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
