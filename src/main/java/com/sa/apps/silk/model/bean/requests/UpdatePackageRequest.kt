/*
 * Request body for changing a user's package. It holds the token, the target pack id and
 * verification data, and platform defaults to "android".
 */
package com.sa.apps.silk.model.bean.requests

import com.google.gson.annotations.SerializedName

class UpdatePackageRequest(
    @SerializedName("token")
    val token: String = "",
    @SerializedName("platform")
    val platform: String = "android",
    @SerializedName("newPackId")
    val newPackId: String = "",
    @SerializedName("verifySubscriptionResult")
    val verifySubscriptionResult: String? = null,
    @SerializedName("verify_token")
    val verify_token: String = ""
)
