/*
 * Gson-mapped, Java-Serializable profile picture entry that User holds in its profilepictures
 * list; every field is nullable.
 */
package com.sa.apps.silk.model.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ProfilePicture(
    @field:SerializedName("id")
    var id: Int? = null,

    @field:SerializedName("is_cover")
    var isCover: Int? = null,

    @field:SerializedName("url")
    var url: String? = null
) : Serializable
