package com.sa.apps.silk.model.local.preference

/**
 * Keys into the "sa_app_prefs" file. Renaming a key strands the values already stored under it.
 */
class PreferenceConstants {
    companion object {
        public const val KEY_TERMS_ACCEPTED = "termsAccepted"
        public const val PREFERENCE_NAME = "sa_app_prefs"
        public const val KEY_EMAIL = "email"
        public const val KEY_PASSWORD = "password"
        public const val KEY_USER_DATA = "userData"
        public const val TOKEN = "token"
        public const val IS_FIRST_TIME_LAUNCHED = "isFirstLaunch"
        public const val KEY_STATUS_SUBSCRIBER = "status_subscriber"

    }

}
