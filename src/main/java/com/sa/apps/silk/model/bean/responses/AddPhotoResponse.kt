/*
 * Gson model for an add-photo reply: the shared status fields plus the list of the user's
 * pictures.
 */
package com.sa.apps.silk.model.bean.responses

import com.google.gson.annotations.SerializedName
import com.sa.apps.silk.model.bean.ProfilePicture

class AddPhotoResponse:GeneralResponse() {

    @SerializedName("pictures")
    private var pictures: ArrayList<ProfilePicture>? = null
    /**
     * Read-only accessor; returns null when the reply has no pictures key.
     */
    fun getPictures(): ArrayList<ProfilePicture>? {
        return pictures
    }

}
