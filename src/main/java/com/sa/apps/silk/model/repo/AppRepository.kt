/*
 * Reads stored app state through PreferenceHelper and turns unset keys into an empty string or
 * false, so callers never receive null. The only write is saveTermsAccepted.
 */
package com.sa.apps.silk.model.repo

import com.sa.apps.silk.model.local.preference.PreferenceConstants
import com.sa.apps.silk.model.local.preference.PreferenceHelper

class AppRepository(private val preferences: PreferenceHelper) {

    fun getIsAppFirstTimeLaunched(): Boolean = preferences.get(PreferenceConstants.IS_FIRST_TIME_LAUNCHED, false)

    val subscribeStatus: String
        get() = preferences.get("status_subscriber", "")

    /**
     * A token counts as available only when its stored value is non-empty, so an unset key reads
     * as no token.
     */
    fun getIsTokenAvailable(): Boolean = preferences.get("token", "") != ""

    val token: String
        get() = preferences.get("token", "")

    val userData: String
        get() = preferences.get(PreferenceConstants.KEY_USER_DATA, "")

    fun getSavedEmail(): String = preferences.get(PreferenceConstants.KEY_EMAIL, "")

    fun getSavedPassword(): String = preferences.get(PreferenceConstants.KEY_PASSWORD, "")

    fun getIsTermsAccepted(): Boolean = preferences.get(PreferenceConstants.KEY_TERMS_ACCEPTED, false)


    /**
     * Sets the flag that getIsTermsAccepted reads. Nothing here clears it again.
     */
    fun saveTermsAccepted() {
        preferences.set(PreferenceConstants.KEY_TERMS_ACCEPTED, true)
    }

}
