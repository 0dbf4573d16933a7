/*
 * Key names and the file name for the app's SharedPreferences, kept as compile-time constants so
 * that writes and reads in PreferenceHelper use the same keys.
 */
package com.sa.apps.silk.model.local.preference

class PreferenceConstants {
    companion object {
        const val KEY_TERMS_ACCEPTED = "termsAccepted"
        const val PREFERENCE_NAME = "sa_app_prefs"
        const val KEY_EMAIL = "email"
        const val KEY_PASSWORD = "password"
        const val KEY_USER_DATA = "userData"
        const val TOKEN = "token"
        const val IS_FIRST_TIME_LAUNCHED = "isFirstLaunch"
        const val KEY_STATUS_SUBSCRIBER = "status_subscriber"

    }

}
