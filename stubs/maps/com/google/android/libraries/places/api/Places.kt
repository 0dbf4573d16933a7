// Stand-in for the Places SDK entry point (written for this app); no Places service is used here.
package com.google.android.libraries.places.api

import android.content.Context

object Places {
    /** Nothing to set up: the app makes no Places calls. */
    @JvmStatic
    fun initialize(context: Context, apiKey: String) {}
}
