/*
 * Serializable holder of a page value kept as a String, empty by default and written as page.
 */
package com.sa.apps.silk.model.bean.requests

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class GetContactListRequest: Serializable {
    @SerializedName("page")
    var page = ""
}
