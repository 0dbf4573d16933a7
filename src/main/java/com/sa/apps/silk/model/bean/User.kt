/*
 * Gson-mapped, Java-Serializable account record that People extends, nesting a list of
 * ProfilePicture entries and one Subscription, while itself inheriting from Setting.
 */
package com.sa.apps.silk.model.bean

import com.google.gson.annotations.SerializedName
import com.sa.apps.silk.model.bean.responses.Setting

import java.io.Serializable

/**
 * Every field but isPaidUser is nullable and defaults to null; isPaidUser is a non-null Int
 * defaulting to 0, and rating is typed Any, so Gson yields whatever JSON type arrives, such as
 * Double for numbers.
 */
open class User(
    @field:SerializedName("id")
    var id: Int? = null,

    @field:SerializedName("email")
    var email: String? = null,

    @field:SerializedName("username")
    var username: String? = null,

    @field:SerializedName("alias")
    var alias: String? = null,

    @field:SerializedName("birthdate")
    var birthdate: String? = null,

    @field:SerializedName("aboutme")
    var aboutme: String? = null,

    @field:SerializedName("role")
    var role: Int? = null,

    @field:SerializedName("violation")
    var violation: Int? = null,

    @field:SerializedName("chat_id")
    var chatId: Int? = null,

    @field:SerializedName("rating")
    var rating: Any? = null,

    @field:SerializedName("active")
    var active: Int? = null,

    @SerializedName("IsPaidUser")
    var isPaidUser:Int = 0,

    @SerializedName("profilepictures")
    var profilePictures:ArrayList<ProfilePicture>? = null,

    @SerializedName("activeSubscription")
    var activeSubscription: Subscription? = null
) : Setting(), Serializable
