/*
 * Compile-time flags for logging and production mode, plus a support address.
 */
package com.sa.apps.silk.config

class ConfigConstant {

    companion object {
        const val LOGS_ENABLED = true
        const val IS_PRODUCTION: Boolean = true

        const val SUPPORT_EMAIL = "support@mail.example"
    }

}
