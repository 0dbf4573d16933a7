/*
 * Detail reply for one person, read from either a data key or a profile key.
 */
package com.sa.apps.silk.model.bean.responses

import com.google.gson.annotations.SerializedName
import com.sa.apps.silk.model.bean.People

class PeopleDetailResponse : GeneralResponse() {

    @SerializedName(value = "data",alternate = ["profile"])
    var user: People? = null
        private set
}
