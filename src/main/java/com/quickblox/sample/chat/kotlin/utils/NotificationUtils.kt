/*
 * Posts one chat notification that opens an activity when tapped. On API 26+ it first makes sure
 * the single shared channel exists, then builds a tap intent suited to the SDK level.
 */
package com.quickblox.sample.chat.kotlin.utils

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat

/**
 * One channel id serves every notification. Creating a channel that already exists updates its
 * visible name, so that name follows the latest title passed in.
 */
private const val CHANNEL_ID = "chat_messages"

object NotificationUtils {

    /**
     * Posts a notification that opens activityClass when tapped. The channel (named by the
     * title) is created on API 26+.
     */
    fun showNotification(context: Context, activityClass: Class<out Activity>, title: String, message: String,
                         @DrawableRes icon: Int, notificationId: Int) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT))
        }
        // NEW_TASK lets a non-activity context start the activity. CLEAR_TOP reuses an open
        // instance and finishes the activities above it.
        val intent = Intent(context, activityClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // API 31+ requires an explicit mutability flag on a PendingIntent; older levels get 0.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else 0
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(icon)
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, 0, intent, flags))
            .build()
        // Posting again with the same notificationId replaces the earlier notification.
        manager.notify(notificationId, notification)
    }
}
