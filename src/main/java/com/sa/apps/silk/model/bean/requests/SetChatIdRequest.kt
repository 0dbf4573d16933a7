/*
 * Gson sends chatId as chat_id and fcmToken as device_token, and platform defaults to android
 * unless the caller overrides it.
 */
package com.sa.apps.silk.model.bean.requests

import com.google.gson.annotations.SerializedName

data class SetChatIdRequest(
    @SerializedName("token")
    val token: String = "",
    @SerializedName("chat_id")
    val chatId: String = "",
    @SerializedName("device_token")
    val fcmToken: String = "",
    @SerializedName("platform")
    val platform: String = "android"
)
