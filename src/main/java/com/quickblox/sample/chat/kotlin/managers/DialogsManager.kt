/*
 * Keeps the cached dialogs in QbDialogHolder current and tells the listeners what changed. Each
 * incoming message goes through loadDialog. That call fetches the dialog with
 * ChatHelper.getDialogById, which also loads its occupants, stores it in the holder, and only then
 * calls every registered callback. sendSystemMessageAboutCreatingDialog is the sending side: the
 * dialog id it attaches is the property that onSystemMessageReceived reads on the other devices.
 */
package com.quickblox.sample.chat.kotlin.managers

import android.content.Context
import android.os.Bundle
import com.quickblox.chat.QBSystemMessagesManager
import com.quickblox.chat.model.QBChatDialog
import com.quickblox.chat.model.QBChatMessage
import com.quickblox.sample.chat.kotlin.utils.chat.ChatHelper
import com.quickblox.sample.chat.kotlin.utils.qb.QbDialogHolder
import com.quickblox.sample.chat.kotlin.utils.qb.callback.QbEntityCallbackImpl
import com.sa.apps.silk.R
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The sender and the receiver use this same key, so renaming it on one side only would stop
 * creation messages from being understood.
 */
private const val PROPERTY_DIALOG_ID = "dialog_id"

/**
 * Keeps QbDialogHolder in step with incoming chat and system messages and tells the registered
 * callbacks what changed.
 */
class DialogsManager(private val context: Context) {
    /**
     * Iteration works on a snapshot, so a callback may unregister itself while being notified.
     * Registering the same callback twice keeps one entry.
     */
    private val callbacks = CopyOnWriteArraySet<ManagingDialogsCallbacks>()

    /** Tells every other occupant, by a system message carrying its id, that dialog exists. */
    @Throws(Exception::class)
    fun sendSystemMessageAboutCreatingDialog(systemMessagesManager: QBSystemMessagesManager, dialog: QBChatDialog) {
        // getCurrentUser needs a logged-in chat user or a stored one; with neither, it throws
        // before any message is sent.
        val currentUserId = ChatHelper.getCurrentUser().id
        for (occupantId in dialog.occupantsIds) {
            // For example, with occupants 5, 7 and 9 and current user 5, two messages are sent:
            // one to 7 and one to 9.
            if (occupantId == currentUserId) continue
            val message = QBChatMessage()
            message.recipientId = occupantId
            message.body = context.getString(R.string.chat_system_dialog_created)
            message.setProperty(PROPERTY_DIALOG_ID, dialog.dialogId)
            // If this call throws, the loop stops, so occupants later in the list get no message.
            systemMessagesManager.sendSystemMessage(message)
        }
    }

    fun addManagingDialogsCallbackListener(callback: ManagingDialogsCallbacks) {
        callbacks.add(callback)
    }

    fun removeManagingDialogsCallbackListener(callback: ManagingDialogsCallbacks) {
        callbacks.remove(callback)
    }

    /** Reloads the message's dialog: an update of a held dialog, or a new one. */
    fun onGlobalMessageReceived(dialogId: String, message: QBChatMessage) {
        // This must be read before the load, because loadDialog adds the dialog to the holder. A
        // check made afterwards would always find it as known.
        val isKnown = QbDialogHolder.dialogsMap.containsKey(dialogId)
        loadDialog(dialogId) { dialog ->
            if (isKnown) {
                callbacks.forEach { it.onDialogUpdated(dialogId) }
            } else {
                callbacks.forEach { it.onNewDialogLoaded(dialog) }
            }
        }
    }

    /** Loads the dialog a creation message names. */
    fun onSystemMessageReceived(message: QBChatMessage) {
        // System messages without a dialog id are ignored.
        val dialogId = message.getProperty(PROPERTY_DIALOG_ID) ?: return
        loadDialog(dialogId) { dialog -> callbacks.forEach { it.onDialogCreated(dialog) } }
    }

    /**
     * then runs only from onSuccess, after the holder has been updated, so callbacks already see
     * the stored dialog. On failure, no callback is told anything.
     */
    private fun loadDialog(dialogId: String, then: (QBChatDialog) -> Unit) {
        ChatHelper.getDialogById(dialogId, object : QbEntityCallbackImpl<QBChatDialog>() {
            override fun onSuccess(result: QBChatDialog, bundle: Bundle?) {
                QbDialogHolder.addDialog(result)
                then(result)
            }
        })
    }

    /**
     * onDialogCreated comes from a creation system message. onDialogUpdated comes from a chat
     * message in a dialog that was already held. onNewDialogLoaded comes from a chat message in a
     * dialog that was not held.
     */
    interface ManagingDialogsCallbacks {
        fun onDialogCreated(chatDialog: QBChatDialog)

        fun onDialogUpdated(dialogId: String)

        fun onNewDialogLoaded(chatDialog: QBChatDialog)
    }
}
