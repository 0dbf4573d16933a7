/*
 * Search reply holding a list of people, read from either a users key or a favorites key.
 */
package com.sa.apps.silk.model.bean.responses

import com.google.gson.annotations.SerializedName
import com.sa.apps.silk.model.bean.People

class SearchPeopleResponse : GeneralResponse() {

    @SerializedName(value = "users",alternate = ["favorites"])
    var users: ArrayList<People>? = null
        private set

}
