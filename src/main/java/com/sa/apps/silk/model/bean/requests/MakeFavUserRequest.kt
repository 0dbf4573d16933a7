/*
 * Gson writes userId as favoriteuser_id alongside token; both default to empty strings.
 */
package com.sa.apps.silk.model.bean.requests

import com.google.gson.annotations.SerializedName

data class MakeFavUserRequest(
    @SerializedName("token")
    val token: String = "",
    @SerializedName("favoriteuser_id")
    val userId: String = ""
)
