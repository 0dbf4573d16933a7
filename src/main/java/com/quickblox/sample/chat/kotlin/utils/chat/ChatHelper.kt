package com.quickblox.sample.chat.kotlin.utils.chat

import android.os.Bundle
import com.quickblox.chat.QBChatService
import com.quickblox.chat.QBRestChatService
import com.quickblox.chat.model.QBChatDialog
import com.quickblox.chat.model.QBDialogType
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.request.QBRequestGetBuilder
import com.quickblox.sample.chat.kotlin.utils.SharedPrefsHelper
import com.quickblox.sample.chat.kotlin.utils.qb.QbUsersHolder
import com.quickblox.sample.chat.kotlin.utils.qb.callback.QbEntityCallbackTwoTypeWrapper
import com.quickblox.sample.chat.kotlin.utils.qb.callback.QbEntityCallbackWrapper
import com.quickblox.users.QBUsers
import com.quickblox.users.model.QBUser

/**
 * The app's calls into the chat service. Callbacks run on the main thread; dialogs handed out
 * come with their occupants loaded into QbUsersHolder.
 */
object ChatHelper {

    fun isLogged(): Boolean = QBChatService.getInstance().isLoggedIn

    /** The logged-in chat user, else the one stored at the last chat login. */
    fun getCurrentUser(): QBUser = QBChatService.getInstance().user ?: SharedPrefsHelper.qbUser!!

    /** REST sign-in (401 for an unknown login); on success user gets its chat id. */
    fun login(user: QBUser, callback: QBEntityCallback<QBUser>) {
        QBUsers.signIn(user).performAsync(object : QbEntityCallbackWrapper<QBUser>(callback) {
            override fun onSuccess(signedInUser: QBUser, bundle: Bundle?) {
                user.id = signedInUser.id
                super.onSuccess(signedInUser, bundle)
            }
        })
    }

    fun updateUser(user: QBUser, callback: QBEntityCallback<in QBUser>) {
        QBUsers.updateUser(user).performAsync(QbEntityCallbackTwoTypeWrapper<QBUser, QBUser>(callback))
    }

    /** Succeeds at once when this user is already logged into chat. */
    fun loginToChat(user: QBUser, callback: QBEntityCallback<Void>) {
        val chatService = QBChatService.getInstance()
        if (chatService.isLoggedIn && chatService.user?.id == user.id) {
            callback.onSuccess(null, null)
        } else {
            chatService.login(user, callback)
        }
    }

    fun getDialogs(requestBuilder: QBRequestGetBuilder, callback: QBEntityCallback<ArrayList<QBChatDialog>>) {
        QBRestChatService.getChatDialogs(null, requestBuilder).performAsync(
            object : QbEntityCallbackWrapper<ArrayList<QBChatDialog>>(callback) {
                override fun onSuccess(dialogs: ArrayList<QBChatDialog>, bundle: Bundle?) {
                    loadOccupants(dialogs, dialogs, callback)
                }
            })
    }

    fun getDialogById(dialogId: String, callback: QBEntityCallback<QBChatDialog>) {
        QBRestChatService.getChatDialogById(dialogId).performAsync(
            object : QbEntityCallbackWrapper<QBChatDialog>(callback) {
                override fun onSuccess(dialog: QBChatDialog, bundle: Bundle?) {
                    loadOccupants(listOf(dialog), dialog, callback)
                }
            })
    }

    /** Joins the group dialogs not joined yet (private ones need no join). Blocking. */
    @Throws(Exception::class)
    fun join(dialogs: ArrayList<QBChatDialog>) {
        for (dialog in dialogs) {
            if (dialog.type == QBDialogType.GROUP && !dialog.isJoined) {
                dialog.join()
            }
        }
    }

    /** A private dialog when users hold one other user besides the current one, else a group. */
    fun createDialogWithSelectedUsers(users: ArrayList<QBUser>, chatName: String, callback: QBEntityCallback<QBChatDialog>) {
        val currentUserId = getCurrentUser().id
        val occupantIds = users.map { it.id }.distinct()
        val dialog = QBChatDialog()
        dialog.name = chatName
        dialog.type = if (occupantIds.count { it != currentUserId } == 1) QBDialogType.PRIVATE else QBDialogType.GROUP
        dialog.occupantsIds = occupantIds
        QBRestChatService.createChatDialog(dialog).performAsync(
            object : QbEntityCallbackWrapper<QBChatDialog>(callback) {
                override fun onSuccess(createdDialog: QBChatDialog, bundle: Bundle?) {
                    loadOccupants(listOf(createdDialog), createdDialog, callback)
                }
            })
    }

    /** Loads the occupants of dialogs into QbUsersHolder, then passes result to callback. */
    private fun <T> loadOccupants(dialogs: List<QBChatDialog>, result: T, callback: QBEntityCallback<T>) {
        val ids = dialogs.flatMap { it.occupantsIds }.toSet()
        QBUsers.getUsersByIDs(ids).performAsync(object : QbEntityCallbackTwoTypeWrapper<ArrayList<QBUser>, T>(callback) {
            override fun onSuccess(users: ArrayList<QBUser>, bundle: Bundle?) {
                QbUsersHolder.putUsers(users)
                onSuccessInMainThread(result, bundle)
            }
        })
    }
}
