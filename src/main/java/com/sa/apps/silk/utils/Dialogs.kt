/*
 * Builds the app's modal prompts: three factories that return AlertDialogs with an HTML-rendered
 * message, plus two helpers that build and show a share invitation and a bottom-sheet report
 * prompt. simple, warn and warnWithCancel return dialogs that are not yet shown, so callers must
 * call show(). Button taps are forwarded to the nested callback interfaces. The report sheet
 * closes itself, then passes the tapped reason text to a ReportUserCallBack.
 */
package com.sa.apps.silk.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.text.Html
import android.text.Html.FROM_HTML_MODE_LEGACY
import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.sa.apps.silk.R
import com.sa.apps.silk.databinding.DialogReportBinding

object Dialogs {

    fun simple(context: Context, message: String): AlertDialog {
        // On API 24 and later the flags overload with legacy mode is used. Older releases only
        // have the one-argument form, and both branches yield a Spanned message.
        val spannedMessage = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(message, FROM_HTML_MODE_LEGACY)
        else Html.fromHtml(message)

        // A null listener on OK means a tap only dismisses the dialog.
        return AlertDialog.Builder(context).setMessage(spannedMessage)
                .setPositiveButton(R.string.text_okay, null).create()
    }

    fun warn(context: Context, message: String, callback: OnUserInformedCallback): AlertDialog {
        val spannedMessage = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(message, FROM_HTML_MODE_LEGACY)
        else Html.fromHtml(message)

        // Not cancelable, so back press and outside taps cannot close it; OK is the only way out,
        // so a user dismissal always runs callback.ok().
        return AlertDialog.Builder(context).setMessage(spannedMessage).setCancelable(false)
                .setPositiveButton(R.string.text_okay) { _: DialogInterface, _: Int -> callback.ok() }
                .create()
    }

    /**
     * When callback is null, both buttons just dismiss. The default button labels are read from
     * string resources through the given context at call time.
     */
    fun warnWithCancel(context: Context, message: String, callback: OnUserCallback?, title: String = "",
                       okBtnText: String = context.getString(R.string.text_okay),
                       cancelBtnText: String = context.getString(R.string.text_cancel)): AlertDialog {
        val spannedMessage = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(message, FROM_HTML_MODE_LEGACY)
        else Html.fromHtml(message)

        val builder = AlertDialog.Builder(context)
        // A blank title, the default, leaves the dialog without a title.
        if (title.isNotBlank())
            builder.setTitle(title)

        // Cancelable, so a back press or outside tap dismisses without calling positive() or
        // negative().
        return builder.setCancelable(true).setMessage(spannedMessage)
                .setPositiveButton(okBtnText) { _: DialogInterface, _: Int -> callback?.positive() }
                .setNegativeButton(cancelBtnText) { _: DialogInterface, _: Int -> callback?.negative() }
                .create()
    }

    fun inviteDialog(context: Activity) {
        // The literal labels "Share" and "Cancel" override the resource defaults of
        // warnWithCancel.
        val warnDialog = warnWithCancel(context, context.getString(R.string.invite_message), object : OnUserCallback {
            override fun negative() {
            }

            // Hands the invite text as text/plain to an app that handles ACTION_SEND, without
            // wrapping the intent in a chooser.
            override fun positive() {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.invite_txt))
                intent.type = "text/plain"
                context.startActivity(intent)
            }
        }, okBtnText = "Share", cancelBtnText = "Cancel")
        warnDialog.show()
    }

    fun showBlockUserAlert(context: Activity, reportUserCallBack: ReportUserCallBack) {
        val dialog = BottomSheetDialog(context)
        // Inflated with no parent; setContentView below attaches the root to the sheet.
        val binding = DataBindingUtil.inflate<DialogReportBinding>(context.layoutInflater,
                R.layout.dialog_report, null, false)
        // The dialog_report layout invokes this object through data binding.
        binding.reportCallBack = object : ReportUserDialogCallBack {
            override fun reportUser(reasonView: View) {
                // Dismisses before forwarding, so the caller's handler runs with the sheet already
                // closed.
                dialog.dismiss()
                // The reason passed on is the visible text of the tapped label view.
                reportUserCallBack.reportUser((reasonView as TextView).text.toString())
            }

            override fun cancel() {
                dialog.dismiss()
                reportUserCallBack.cancel()
            }

        }
        dialog.setContentView(binding.root)
        dialog.show()
    }


    /**
     * In warnWithCancel, positive runs for the OK button and negative for the cancel button;
     * neither runs on a back-press or outside-tap dismissal.
     */
    interface OnUserCallback {
        fun positive()
        fun negative()
    }

    interface OnUserInformedCallback {
        fun ok()
    }

    /**
     * Links the report layout's bindings to showBlockUserAlert; the View parameter lets the layout
     * pass whichever reason label was tapped.
     */
    interface ReportUserDialogCallBack {
        fun reportUser(reasonView: View)
        fun cancel()
    }
}
