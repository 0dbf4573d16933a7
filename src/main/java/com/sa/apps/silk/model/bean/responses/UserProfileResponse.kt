/*
 * Profile reply whose user object cannot be reassigned from outside the class once Gson fills it.
 */
package com.sa.apps.silk.model.bean.responses

import com.google.gson.annotations.SerializedName
import com.sa.apps.silk.model.bean.User

class UserProfileResponse : GeneralResponse() {

    @SerializedName("profile")
    var profile: User? = null
        private set
}
