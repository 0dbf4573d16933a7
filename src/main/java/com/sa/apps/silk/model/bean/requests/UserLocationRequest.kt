/*
 * Sends a token with latitude and longitude, as strings, under the JSON keys token, lat and lon.
 */
package com.sa.apps.silk.model.bean.requests

import com.google.gson.annotations.SerializedName

data class UserLocationRequest(
    @SerializedName("token") val token: String = "",
    @SerializedName("lat") val lat: String = "",
    @SerializedName("lon") val lon: String = "" )
