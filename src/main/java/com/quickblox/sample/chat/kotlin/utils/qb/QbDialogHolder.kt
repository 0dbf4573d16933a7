package com.quickblox.sample.chat.kotlin.utils.qb

import com.quickblox.chat.model.QBChatDialog
import com.quickblox.chat.model.QBDialogType
import com.quickblox.users.model.QBUser

/**
 * The loaded chat dialogs, by dialog id.
 */
object QbDialogHolder {
    private val dialogs = HashMap<String, QBChatDialog>()

    /** A snapshot, latest activity first. */
    val dialogsMap: Map<String, QBChatDialog>
        get() = dialogs.values.sortedByDescending { it.lastMessageDateSent }.associateBy { it.dialogId }

    fun clear() {
        dialogs.clear()
    }

    fun addDialogs(newDialogs: ArrayList<QBChatDialog>) {
        for (dialog in newDialogs) {
            addDialog(dialog)
        }
    }

    /** Adds the dialog or replaces the held one with the same id. */
    fun addDialog(dialog: QBChatDialog) {
        dialogs[dialog.dialogId] = dialog
    }

    fun deleteDialog(dialog: QBChatDialog) {
        dialogs.remove(dialog.dialogId)
    }

    fun hasPrivateDialogWithUser(user: QBUser): Boolean = getPrivateDialogWithUser(user) != null

    fun getPrivateDialogWithUser(user: QBUser): QBChatDialog? =
        dialogs.values.firstOrNull { it.type == QBDialogType.PRIVATE && it.occupantsIds.contains(user.id) }
}
