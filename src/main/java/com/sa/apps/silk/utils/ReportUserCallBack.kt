/*
 * Receives the report sheet's outcome: the chosen reason text or a cancellation.
 */
package com.sa.apps.silk.utils

interface ReportUserCallBack {
    fun reportUser(reason: String)
    fun cancel()
}
