package com.sa.apps.silk.model.repo

import com.sa.apps.silk.model.local.preference.PreferenceHelper

class AppRepository(private val preferences: PreferenceHelper) {

    /**
     * Returns false when the key has never been written.
     */
    fun getIsAppFirstTimeLaunched(): Boolean = preferences.get("isFirstLaunch", false)

    val subscribeStatus: String
        get() = preferences.get("status_subscriber", "")

    /**
     * An empty token counts as absent, so both an unset key and a stored empty string give false.
     */
    fun getIsTokenAvailable(): Boolean = if (preferences.get("token", "") == "") false else true

    val token: String
        get() = preferences.get("token", "")

    val userId: String
        get() = preferences.get("userData", "")

    fun getSavedEmail(): String = preferences.get("email", "")

    fun getSavedPassword(): String = preferences.get("password", "")

    fun getIsTermsAccepted(): Boolean = preferences.get("termsAccepted", false)


    fun saveTermsAccepted() {
        preferences.set("termsAccepted", true)
    }

}
