package com.quickblox.sample.chat.kotlin

import android.app.Application
import com.quickblox.chat.QBChatService
import com.quickblox.sample.chat.kotlin.utils.ActivityLifecycle

private const val CHAT_PACKET_REPLY_TIMEOUT = 30000

/**
 * Base Application of the chat side: keeps the instance the helpers need (toasts, dimensions,
 * preferences), tracks the activities for ActivityLifecycle and sets up the chat service.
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
        QBChatService.setDefaultPacketReplyTimeout(CHAT_PACKET_REPLY_TIMEOUT)
    }
}
