/*
 * Gson-mapped, Java-Serializable subscription pack that User carries as activeSubscription; as a
 * data class, its equals, hashCode and copy cover all twelve fields.
 */
package com.sa.apps.silk.model.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * packId is filled from either a JSON packId key or an id key; price parses as a number while
 * newPrice stays text.
 */
data class Subscription(
    @SerializedName(value = "packId", alternate = ["id"]) var packId: Int? = null,
    @SerializedName("packName") var packName: String = "",
    @SerializedName("duration") var duration: Int? = null,
    @SerializedName("durationType") var durationType: String? = null,
    @SerializedName("price") var price: Double? = null,
    @SerializedName("new_price") var newPrice: String? = null,
    @SerializedName("isActive") var isActive: Int? = null,
    @SerializedName("userSubscriptionId") var userSubscriptionId: Int? = null,
    @SerializedName("startDate") var startDate: String? = null,
    @SerializedName("appleIdentifier") var appleIdentifier: String? = null,
    @SerializedName("endDate") var endDate: String? = null,
    @SerializedName("platform") var platform: String? = null
) : Serializable
