/*
 * Base reply shape extended by most response classes here, so status, errors and message are
 * parsed in one place.
 */
package com.sa.apps.silk.model.bean.responses

import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class GeneralResponse : Serializable {
    @SerializedName("status")
    var status = ""

    @SerializedName("errors")
    var errors: Array<String>? = null


    @SerializedName("message")
    var message = ""

}
