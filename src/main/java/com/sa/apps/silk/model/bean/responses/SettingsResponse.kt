/*
 * Settings reply that wraps one Setting object under the setting key.
 */
package com.sa.apps.silk.model.bean.responses

import com.google.gson.annotations.SerializedName

data class SettingsResponse(
    @SerializedName("setting")
    val setting: Setting? = null):GeneralResponse()
