/*
 * With Gson, userId is written under the key blocked_user_id, while reason and token keep their
 * own names.
 */
package com.sa.apps.silk.model.bean.requests

import com.google.gson.annotations.SerializedName

data class BlockUserRequest(
    @SerializedName("blocked_user_id")
    val userId: String = "",
    @SerializedName("reason")
    val reason: String = "",
    @SerializedName("token")
    val token: String = ""
)
