/*
 * After a successful chat reconnection, resets the activity's pagination offset. For group dialogs
 * it also clears the adapter-init flag and rejoins the group chat on the UI thread.
 */
package com.sa.apps.silk.view.home.chat

import android.view.View
import com.quickblox.chat.model.QBDialogType
import com.quickblox.sample.chat.kotlin.utils.qb.VerboseQbChatConnectionListener

class ChatConnectionListener(view: View,private val activity: ChatActivity) :VerboseQbChatConnectionListener(view){


    override fun reconnectionSuccessful() {
        super.reconnectionSuccessful()
        activity.skipPagination=0
        val type = activity.qbChatDialog.type
        if (type == QBDialogType.GROUP) {
            activity.checkAdapterInit = false
            activity.runOnUiThread {
                activity.joinGroupChat()
            }
        }
    }
}
