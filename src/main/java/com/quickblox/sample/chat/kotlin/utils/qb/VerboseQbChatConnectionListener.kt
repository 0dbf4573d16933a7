/*
 * Turns Smack connection events into snackbars on one view. Only closed-on-error and reconnect
 * events show anything. Every update is posted to the view's thread, where it dismisses the
 * previous snackbar so that at most one is shown.
 */
package com.quickblox.sample.chat.kotlin.utils.qb

import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.sa.apps.silk.R
import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.XMPPConnection

/**
 * Shows the state of the chat connection on view as snackbars (the connection may call from any
 * thread).
 */
open class VerboseQbChatConnectionListener(private val view: View) : ConnectionListener {
    /**
     * Read and written only inside view.post runnables, so only on the UI thread.
     */
    private var snackbar: Snackbar? = null

    override fun connected(connection: XMPPConnection) {}

    override fun authenticated(connection: XMPPConnection, resumed: Boolean) {}

    override fun connectionClosed() {}

    override fun connectionClosedOnError(e: Exception) {
        // Indefinite: it stays until the next connection state replaces it.
        show(view.context.getString(R.string.chat_connection_closed), Snackbar.LENGTH_INDEFINITE)
    }

    override fun reconnectingIn(seconds: Int) {
        show(view.context.getString(R.string.chat_reconnecting_in, seconds), Snackbar.LENGTH_INDEFINITE)
    }

    override fun reconnectionSuccessful() {
        // Replaces the indefinite reconnecting message with a short confirmation.
        show(view.context.getString(R.string.chat_reconnected), Snackbar.LENGTH_SHORT)
    }

    override fun reconnectionFailed(e: Exception) {
        show(view.context.getString(R.string.chat_reconnection_failed), Snackbar.LENGTH_LONG)
    }

    private fun show(message: String, duration: Int) {
        view.post {
            snackbar?.dismiss()
            snackbar = Snackbar.make(view, message, duration).apply { show() }
        }
    }
}
