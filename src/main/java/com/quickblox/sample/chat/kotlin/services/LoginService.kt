/*
 * Performs the chat login as a started service. start packs the user and an optional PendingIntent
 * into the Intent. onStartCommand reads them back and hands them to ChatHelper.loginToChat, which
 * succeeds at once when the same user is already logged in. The outcome is sent as a result code
 * to the PendingIntent. logout pairs the chat logout with stopService, and the service never
 * binds.
 */
package com.quickblox.sample.chat.kotlin.services

import android.app.Activity
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import com.quickblox.chat.QBChatService
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.QBResponseException
import com.quickblox.sample.chat.kotlin.utils.chat.ChatHelper
import com.quickblox.sample.chat.kotlin.utils.qb.callback.QbEntityCallbackImpl
import com.quickblox.users.model.QBUser

/**
 * These keys are shared by start and onStartCommand.
 */
private const val EXTRA_USER = "user"
private const val EXTRA_PENDING_INTENT = "pending_intent"

/**
 * Keeps the chat login: each start logs the given user into chat (unless already logged in)
 * and reports through the optional PendingIntent (RESULT_OK or RESULT_CANCELED).
 */
class LoginService : Service() {

    companion object {
        fun start(context: Context, qbUser: QBUser, pendingIntent: PendingIntent? = null) {
            val intent = Intent(context, LoginService::class.java)
                .putExtra(EXTRA_USER, qbUser)
                .putExtra(EXTRA_PENDING_INTENT, pendingIntent)
            context.startService(intent)
        }

        /** Logs out of chat and stops the service. */
        fun logout(context: Context) {
            // The logout result is ignored, and the service is stopped right away without waiting
            // for it.
            QBChatService.getInstance().logout(QbEntityCallbackImpl<Void>())
            context.stopService(Intent(context, LoginService::class.java))
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            // The user is stored as a Serializable by start, so it is read back the same way.
            // Every Intent built by start carries it.
            val user = intent.getSerializableExtra(EXTRA_USER) as QBUser
            // This is null when the caller passed no PendingIntent; the login still runs, but its
            // result is reported to no one.
            val pendingIntent = intent.getParcelableExtra<PendingIntent>(EXTRA_PENDING_INTENT)
            ChatHelper.loginToChat(user, object : QBEntityCallback<Void> {
                override fun onSuccess(result: Void?, bundle: Bundle?) {
                    pendingIntent?.send(Activity.RESULT_OK)
                }

                override fun onError(e: QBResponseException) {
                    pendingIntent?.send(Activity.RESULT_CANCELED)
                }
            })
        }
        // The system does not restart the service after its process is killed, so a lost login is
        // not retried automatically.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent): IBinder? = null
}
