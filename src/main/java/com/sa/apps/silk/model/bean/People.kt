/*
 * Extends User with Gson-mapped online status and favorite flag from JSON.
 */
package com.sa.apps.silk.model.bean

import com.google.gson.annotations.SerializedName

class People(
    @SerializedName("is_online")
    var isOnline: Int? = null,

    @SerializedName("isFavorite")
    var isFavorite: Boolean? = false
) : User()
