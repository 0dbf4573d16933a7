/*
 * Login reply that adds the session token and the user profile to the shared status fields.
 */
package com.sa.apps.silk.model.bean.responses

import com.google.gson.annotations.SerializedName
import com.sa.apps.silk.model.bean.User

class LoginResponse : GeneralResponse() {

    /**
     * Stays empty when the reply has no token key.
     */
    @SerializedName("token")
    val token: String = ""

    @SerializedName("profile")
    private var profile: User? = null
    fun getProfile(): User? {
        return profile
    }
}
