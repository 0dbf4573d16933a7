package com.quickblox.sample.chat.kotlin

import android.app.Application
import com.quickblox.sample.chat.kotlin.utils.ActivityLifecycle

/**
 * Base Application of the chat side: keeps the instance the helpers need (toasts, dimensions,
 * preferences) and tracks the activities for ActivityLifecycle.
 */
open class App : Application() {

    companion object {
        lateinit var instance: App
            private set
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        registerActivityLifecycleCallbacks(ActivityLifecycle)
    }
}
