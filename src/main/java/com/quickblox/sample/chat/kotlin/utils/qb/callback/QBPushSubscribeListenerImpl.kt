/*
 * No-op implementation of the push subscription listener, so callers override only the callbacks
 * they need.
 */
package com.quickblox.sample.chat.kotlin.utils.qb.callback

import com.quickblox.messages.services.QBPushManager

open class QBPushSubscribeListenerImpl : QBPushManager.QBSubscribeListener {

    override fun onSubscriptionCreated() {
    }

    override fun onSubscriptionError(e: Exception, resultCode: Int) {
    }

    override fun onSubscriptionDeleted(success: Boolean) {
    }
}
