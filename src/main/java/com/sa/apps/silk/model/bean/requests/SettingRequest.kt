/*
 * Models a user's profile and match-preference settings as a Gson body, binding each property to a
 * JSON key through SerializedName. Non-null properties start at 0 or an empty string and are
 * always written. Nullable ones stay null until set, and default Gson leaves null fields out, so
 * callers fill only what they want sent.
 */
package com.sa.apps.silk.model.bean.requests

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Open for subclassing and Serializable, so instances can also pass through Java object
 * serialization.
 */
open class SettingRequest : Serializable {
    @SerializedName("covid_vaccine")
    var covidVaccine: Int = 0

    @SerializedName("location")
    var location: String? = null

    @SerializedName("distance")
    var distance: String? = null

    @SerializedName("notifications")
    var notifications: Int? = null

    @SerializedName("work")
    var work: String = ""

    @SerializedName("job_title")
    var jobTitle: String = ""

    @SerializedName("school")
    var school: String = ""

    @SerializedName("home_town")
    var homeTown: String = ""

    @SerializedName("dist_unit")
    var distUnit: Int? = null

    @SerializedName("gender")
    var prefGender: String? = null

    @SerializedName("min_age")
    var minAge: Int? = null

    @SerializedName("max_age")
    var maxAge: Int? = null

    @SerializedName("personal_height")
    var height: String? = null

    @SerializedName("preference_height")
    var prefHeight: String? = null

    /**
     * Fields come in pairs: a personal_ key for the user's own answer and a preference_ key for
     * what they want in a match.
     */
    @SerializedName("personal_children")
    var children: Int = 0

    @SerializedName("preference_children")
    var prefChildren: Int = 0

    @SerializedName("personal_smoking")
    var smoking: Int = 0

    @SerializedName("preference_smoking")
    var prefSmoking: Int = 0

    @SerializedName("personal_drinking")
    var drinking: Int = 0

    @SerializedName("preference_drinking")
    var prefDrinking: Int = 0

    @SerializedName("personal_drugs")
    var drugs: Int = 0

    @SerializedName("preference_drugs")
    var prefDrugs: Int = 0

    @SerializedName("personal_marijuana")
    var marijuana: Int = 0

    @SerializedName("preference_marijuana")
    var prefMarijuana: Int = 0

    @SerializedName("userGender")
    var userGender: Int = 0

    /**
     * Typed Any, so Gson writes whatever runtime value is stored here, whether a number or a
     * string.
     */
    @SerializedName("location_lat")
    var locationLat: Any? = null

    @SerializedName("location_lon")
    var locationLon: Any? = null

    @SerializedName("preference_ethinicity")
    var prefEthinicity: String = ""

    @SerializedName("never_have_ever")
    var neverHaveEver: String = ""

    @SerializedName("one_thing_I_love")
    var oneThingILove: String = ""

    @SerializedName("personal_ethinicity")
    var ethinicity: String = ""
}
