/*
 * Wraps Android info and error logging behind the global LOGGING_ENABLED switch. Null messages are
 * dropped silently instead of being passed to Log.
 */
package com.sa.apps.silk.utils

import android.util.Log

class AppLogs {

    companion object {

        var LOGGING_ENABLED: Boolean = true

        fun i(tag: String, msg: String?) {
           if (LOGGING_ENABLED && msg != null)
                Log.i(tag, msg)
        }

        fun e(tag: String, msg: String?) {
          if (LOGGING_ENABLED && msg != null)
                Log.e(tag, msg)
        }

    }
}
