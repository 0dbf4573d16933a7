/*
 * Holds one user's own details and matching preferences as the server sends them. Gson fills each
 * property from its snake_case key, and a key missing from the JSON leaves the property at its
 * initial value.
 */
package com.sa.apps.silk.model.bean.responses

import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class Setting : Serializable {
    @SerializedName("distance")
    var distance: String? = null

    /**
     * Typed as Any so Gson keeps whatever JSON type arrives, such as a number or a string; callers
     * must check the type before using it.
     */
    @SerializedName("location_lon")
    var locationLon: Any? = null

    @SerializedName("location_lat")
    var locationLat: Any? = null

    /**
     * Nullable Ints give null, not zero, when the key is absent, so an unset bound can be told
     * apart from a real one.
     */
    @SerializedName("min_age")
    var minAge: Int? = null

    @SerializedName("max_age")
    var maxAge: Int? = null

    @SerializedName("dist_unit")
    var distUnit: Int? = null

    /**
     * These non-null text fields start empty rather than null.
     */
    @SerializedName("work")
    var work: String = ""

    @SerializedName("job_title")
    var jobTitle: String = ""

    @SerializedName("school")
    var school: String = ""

    @SerializedName("home_town")
    var homeTown: String = ""

    @SerializedName("location")
    var location: String? = null

    @SerializedName("notifications")
    var notifications: Int? = null

    /**
     * Parsing also accepts gender as the key, but serialization always writes userGender.
     */
    @SerializedName(value = "userGender",alternate = ["gender"])
    var userGender = 0

    @SerializedName("preference_gender")
    var prefGender: String? = null

    @SerializedName("personal_height")
    var height: String? = null

    /**
     * These personal and preference fields are plain Ints that default to 0, so an absent key
     * reads the same as a sent 0.
     */
    @SerializedName("personal_children")
    var children = 0

    @SerializedName("personal_smoking")
    var smoking = 0

    @SerializedName("personal_drinking")
    var drinking = 0

    @SerializedName("personal_drugs")
    var drugs = 0

    @SerializedName("personal_marijuana")
    var marijuana = 0

    @SerializedName("covid_vaccine")
    var covidVaccine = 0

    @SerializedName("preference_height")
    var prefHeight: String? = null

    @SerializedName("preference_children")
    var prefChildren = 0

    @SerializedName("preference_smoking")
    var prefSmoking = 0

    @SerializedName("preference_drinking")
    var prefDrinking = 0

    @SerializedName("preference_drugs")
    var prefDrugs = 0

    @SerializedName("preference_marijuana")
    var prefMarijuana = 0

    @SerializedName("preference_ethinicity")
    var prefEthinicity: String = ""

    @SerializedName("never_have_ever")
    var neverHaveEver: String = ""

    @SerializedName("one_thing_I_love")
    var oneThingILove: String = ""


    @SerializedName("personal_ethinicity")
    var ethinicity: String = ""
}
