/*
 * Handles push messages from the QuickBlox FCM listener. The base class processes each message
 * first. A notification is then shown only while the app is in the background, with SplashActivity
 * passed to NotificationUtils. If a QuickBlox user is stored, that user is logged in again through
 * LoginService on every push.
 */
package com.sa.apps.silk.qb

import android.util.Log
import com.quickblox.messages.services.fcm.QBFcmPushListenerService
import com.quickblox.sample.chat.kotlin.services.LoginService
import com.quickblox.sample.chat.kotlin.utils.ActivityLifecycle
import com.quickblox.sample.chat.kotlin.utils.NotificationUtils
import com.quickblox.sample.chat.kotlin.utils.SharedPrefsHelper
import com.sa.apps.silk.R
import com.sa.apps.silk.view.SplashActivity

private const val NOTIFICATION_ID = 1

class PushListenerService : QBFcmPushListenerService() {

    private val TAG = "PushListenerService"

    override fun sendPushMessage(data: MutableMap<Any?, Any?>, from: String?, message: String?) {
        super.sendPushMessage(data, from, message)
        Log.v(TAG, "From: $from")
        Log.v(TAG, "Message: $message")

        if (ActivityLifecycle.isBackground()) {
            // A null message is replaced by a single space so that the notification always gets a
            // non-null body.
            showNotification(message ?: " ")
        }

        // Re-login the stored QuickBlox user so the chat connection is restored
        if (SharedPrefsHelper.hasQbUser()) {
            val qbUser = SharedPrefsHelper.qbUser
            // The !! relies on hasQbUser having been checked just above.
            Log.d(TAG, "App has logged user" + qbUser!!.id)
            LoginService.start(this, qbUser)
        }
    }

    private fun showNotification(message: String) {
        val title = getString(R.string.app_name)
        NotificationUtils.showNotification(this, SplashActivity::class.java, title, message,
                R.drawable.app_logo, NOTIFICATION_ID)
    }
}
