/*
 * Gson writes userId under the dislikeuser_id key beside token; both default to empty strings.
 */
package com.sa.apps.silk.model.bean.requests

import com.google.gson.annotations.SerializedName

data class DisLikeRequest(
    @SerializedName("token")
    val token: String = "",
    @SerializedName("dislikeuser_id")
    val userId: String = ""
)
