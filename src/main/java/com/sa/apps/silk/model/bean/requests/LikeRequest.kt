/*
 * Gson writes userId under the likeuser_id key next to token; both default to empty strings.
 */
package com.sa.apps.silk.model.bean.requests

import com.google.gson.annotations.SerializedName

data class LikeRequest(
    @SerializedName("token")
    val token: String = "",
    @SerializedName("likeuser_id")
    val userId: String = ""
)
