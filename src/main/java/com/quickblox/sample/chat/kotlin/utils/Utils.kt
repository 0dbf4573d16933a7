package com.quickblox.sample.chat.kotlin.utils

import android.view.View
import android.widget.Toast
import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar
import com.quickblox.sample.chat.kotlin.App

fun shortToast(text: String?) {
    Toast.makeText(App.instance, text, Toast.LENGTH_SHORT).show()
}

fun getDimen(@DimenRes id: Int): Int = App.instance.resources.getDimensionPixelSize(id)

/**
 * Shows messageRes (with the exception's message, if any) on view; with a click listener the
 * snackbar stays until its action is tapped.
 */
fun showSnackbar(view: View, @StringRes messageRes: Int, e: Exception?, @StringRes actionLabel: Int,
                 clickListener: View.OnClickListener?): Snackbar {
    var message = view.context.getString(messageRes)
    if (!e?.message.isNullOrEmpty()) {
        message += ": " + e!!.message
    }
    val duration = if (clickListener == null) Snackbar.LENGTH_LONG else Snackbar.LENGTH_INDEFINITE
    val snackbar = Snackbar.make(view, message, duration)
    if (clickListener != null) {
        snackbar.setAction(actionLabel, clickListener)
    }
    snackbar.show()
    return snackbar
}
