/*
 * Shows the signed-in user's chat dialogs in a list and keeps that list current. On resume it logs
 * in to chat if needed, registers message, system-message and push listeners, then loads dialogs
 * through ChatHelper.getDialogs. Loaded dialogs go to DialogJoinerAsyncTask, which joins them off
 * the main thread, writes them into QbDialogHolder and asks the fragment to rebuild the adapter
 * from that holder. Incoming messages, pushes, DialogsManager callbacks and ChatActivity results
 * all end in either a fresh server load or a re-read of QbDialogHolder.
 * isProcessingResultInProgress is set when a load or creation starts and cleared when it finishes
 * or fails.
 */
package com.sa.apps.silk.view.home.chat

import android.app.Activity
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.databinding.ViewDataBinding
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.quickblox.chat.QBChatService
import com.quickblox.chat.QBIncomingMessagesManager
import com.quickblox.chat.QBRestChatService
import com.quickblox.chat.QBSystemMessagesManager
import com.quickblox.chat.exception.QBChatException
import com.quickblox.chat.listeners.QBChatDialogMessageListener
import com.quickblox.chat.listeners.QBSystemMessageListener
import com.quickblox.chat.model.QBChatDialog
import com.quickblox.chat.model.QBChatMessage
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.QBResponseException
import com.quickblox.core.request.QBRequestGetBuilder
import com.quickblox.sample.chat.kotlin.async.BaseAsyncTask
import com.quickblox.sample.chat.kotlin.managers.DialogsManager
import com.quickblox.sample.chat.kotlin.utils.shortToast
import com.quickblox.sample.chat.kotlin.utils.chat.ChatHelper
import com.quickblox.sample.chat.kotlin.utils.qb.QbChatDialogMessageListenerImpl
import com.quickblox.sample.chat.kotlin.utils.qb.QbDialogHolder
import com.quickblox.sample.chat.kotlin.utils.qb.QbUsersHolder
import com.quickblox.sample.chat.kotlin.utils.qb.callback.QbEntityCallbackImpl
import com.quickblox.users.model.QBUser
import com.sa.apps.silk.R
import com.sa.apps.silk.databinding.FragmentChatBinding
import com.sa.apps.silk.utils.Dialogs
import com.sa.apps.silk.view.base.BaseFragment
import com.sa.apps.silk.view.home.HomeActivity

import java.lang.ref.WeakReference
import java.util.ArrayList

/**
 * Registers itself with DialogsManager as a ManagingDialogsCallbacks listener, so dialog creation
 * and update events from that manager come back to the three override methods near the end of this
 * class.
 */
class ChatFragment : BaseFragment(), DialogsManager.ManagingDialogsCallbacks {
    companion object {
        @JvmStatic
        fun newInstance() = ChatFragment()
        private const val REQUEST_SELECT_PEOPLE = 174
        var TAG = "ChatFragment"
        /**
         * Passed to ChatActivity.startForResult from both openChatDetails and createDialog, and
         * matched in onActivityResult to refresh the list when the chat screen returns.
         */
        private const val REQUEST_DIALOG_ID_FOR_UPDATE = 165
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_chat
    }
    private lateinit var binding: FragmentChatBinding
    /**
     * The binding must be stored before initActions runs, because initActions reads it and creates
     * the adapter. A swipe-to-refresh while logged in re-registers listeners and reloads
     * everything. A swipe while logged out shows the spinner and logs in first, and loginUser then
     * performs the reload itself.
     */
    override fun onViewsInitialized(binding: ViewDataBinding, view: View) {
        this.binding = binding as FragmentChatBinding
        currentUser = ChatHelper.getCurrentUser()
        QBChatService.setDefaultPacketReplyTimeout(30000)
        initActions()
        // With this flag set, setUserVisibleHint reloads the list each time the fragment becomes
        // visible.
        mActivity.needToRefreshChat = true
        binding.swipeRefresh.setOnRefreshListener {
            if (ChatHelper.isLogged()) {
                registerQbChatListeners()
                loadDialogsFromQb(silentUpdate = false, clearDialogHolder = true)
            } else {
                binding.progressDialogs.visibility = View.VISIBLE
                loginUser()
            }
        }

    }

    private var currentUser: QBUser? = null
    private var isProcessingResultInProgress: Boolean = false
    private var skipRecords = 0
    /**
     * Both managers are nullable and every use goes through a safe call, so a missing manager
     * skips registration and removal instead of throwing.
     */
    private val systemMessagesManager: QBSystemMessagesManager? by lazy { QBChatService.getInstance().systemMessagesManager }
    private val incomingMessagesManager: QBIncomingMessagesManager? by lazy { QBChatService.getInstance().incomingMessagesManager }

    /**
     * Listeners are held in fields so that unregisterQbChatListeners removes the same instances
     * that were added.
     */
    private var allDialogsMessagesListener: QBChatDialogMessageListener = AllDialogsMessageListener()
    private var systemMessagesListener = SystemMessagesListener()
    private val dialogsManager: DialogsManager by lazy { DialogsManager(mActivity) }
    private val requestBuilder: QBRequestGetBuilder by lazy { QBRequestGetBuilder() }
    /**
     * Built once, on first access, from a snapshot of QbDialogHolder. Each dialog's photo is taken
     * from the cached recipient's website field, so a dialog whose recipient is not in
     * QbUsersHolder gets a null photo. Later refreshes go through updateList.
     */
    private val dialogsAdapter: DialogsAdapter by lazy {
        val dialogs: ArrayList<QBChatDialog> = ArrayList<QBChatDialog>(QbDialogHolder.dialogsMap.values)
        for (dialog in dialogs) {
            dialog.photo = QbUsersHolder.getUserById(dialog.recipientId)?.website
        }
        return@lazy DialogsAdapter(mActivity, dialogs, this)
    }


    /**
     * Assigning the adapter here forces the lazy adapter to be created, so its first contents are
     * whatever QbDialogHolder holds at this moment. The empty view replaces the list whenever the
     * adapter has no dialogs.
     */
    private fun initActions() {
        binding.btnGoToExplore.setOnClickListener {
            (mActivity as HomeActivity).openTab(2)
        }
        binding.listDialogsChats.emptyView = binding.llChatEmpty
        binding.listDialogsChats.adapter = dialogsAdapter
        binding.deleteAll.setOnClickListener {
            deleteAll()
        }

    }

    /**
     * After confirmation, each dialog is deleted separately. Each leaveChat call sends its own
     * request and, on success, its own full reload, so three dialogs mean three deletes and up to
     * three reloads.
     */
    private fun deleteAll() {
        Dialogs.warnWithCancel(mActivity, "Are you sure you want to delete chat of all users?", object : Dialogs.OnUserCallback {
            override fun positive() {
                for(dialog in dialogsAdapter.dialogs){
                    leaveChat(dialog)
                }
            }

            override fun negative() {

            }

        }).show()
    }

    /**
     * Public so that DialogsAdapter, which receives this fragment, can call it. When chat is not
     * logged in, the progress dialog covers the login, and the chat opens only if login succeeds.
     */
    fun onItemClick(selectedDialog: QBChatDialog) {
        if (ChatHelper.isLogged()) {
            openChatDetails(selectedDialog)
        } else {
            mActivity.progressDialog.show()
            loginAndOpenChatDetails(selectedDialog)
        }
    }

    /**
     * Uses the shared requestBuilder, so a skip value set by updateDialogsList or the push
     * receiver applies to this request. On success the join task clears the progress state. On
     * error the progress state is cleared here and the message is shown as a toast.
     */
    private fun loadDialogsFromQb(silentUpdate: Boolean, clearDialogHolder: Boolean) {
        isProcessingResultInProgress = true
        if (!silentUpdate) {
            binding.progressDialogs.visibility = View.VISIBLE
        }

        ChatHelper.getDialogs(requestBuilder, object : QBEntityCallback<ArrayList<QBChatDialog>> {
            override fun onSuccess(dialogs: ArrayList<QBChatDialog>, bundle: Bundle?) {
                DialogJoinerAsyncTask(this@ChatFragment, dialogs, clearDialogHolder).execute()
            }

            override fun onError(e: QBResponseException) {
                disableProgress()
                shortToast(e.message)
            }
        })
    }

    /**
     * Both outcomes hide the progress dialog that onItemClick showed. A failed login shows an
     * error dialog and does not open the chat.
     */
    private fun loginAndOpenChatDetails(selectedDialog: QBChatDialog) {
        ChatHelper.loginToChat(ChatHelper.getCurrentUser(), object : QBEntityCallback<Void> {
            override fun onSuccess(result: Void?, bundle: Bundle?) {
                mActivity.progressDialog.hide()
                openChatDetails(selectedDialog)
            }


            override fun onError(e: QBResponseException?) {
                mActivity.progressDialog.hide()
                Dialogs.simple(mActivity,getString(R.string.login_chat_login_error)).show()
            }
        })
    }

    /**
     * Both outcomes stop the refresh indicator and hide the spinner. Listeners are registered only
     * after a successful login, and then a full, visible reload follows.
     */
    private fun loginUser() {
        ChatHelper.loginToChat(ChatHelper.getCurrentUser(), object : QBEntityCallback<Void> {
            override fun onSuccess(result: Void?, bundle: Bundle?) {
                binding.swipeRefresh.isRefreshing = false
                binding.progressDialogs.visibility = View.GONE
                registerQbChatListeners()
                loadDialogsFromQb(silentUpdate = false, clearDialogHolder = true)
            }

            override fun onError(e: QBResponseException?) {
                binding.swipeRefresh.isRefreshing = false
                binding.progressDialogs.visibility = View.GONE
                Dialogs.simple(mActivity,getString(R.string.login_chat_login_error)).show()
            }
        })
    }

    /**
     * Called by the hosting pager. The flag is not cleared here, so every change to visible
     * reloads again while it stays true.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && mActivity.needToRefreshChat) {
            loadDialogsFromQb(silentUpdate = false, clearDialogHolder = true)
        }
    }

    /**
     * If the recipient is not cached in QbUsersHolder, an empty string is passed in place of the
     * recipient's website value.
     */
    private fun openChatDetails(selectedDialog: QBChatDialog) {
        ChatActivity.startForResult(this, REQUEST_DIALOG_ID_FOR_UPDATE, selectedDialog,
                QbUsersHolder.getUserById(selectedDialog.recipientId)?.website ?: ""
        )
    }

    /**
     * Passes a new list copied from the holder's values, so the adapter never shares the map's
     * live collection.
     */
    private fun updateDialogsAdapter() {
        dialogsAdapter.updateList(ArrayList(QbDialogHolder.dialogsMap.values))
    }


    /**
     * Resets both the swipe indicator and the spinner together, whichever of the two a load used.
     */
    private fun disableProgress() {
        isProcessingResultInProgress = false
        binding.swipeRefresh.isRefreshing = false
        binding.progressDialogs.visibility = View.GONE
    }


    /**
     * With RESULT_OK and data, only the returned dialog is fetched; the non-null assertion throws
     * if the intent lacks a "dialogId" extra. With RESULT_OK and no data, paging is reset and the
     * list reloads silently. Any other result code re-reads the local holder without a network
     * call. An OK result for any other request code does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Log.d(TAG, "onActivityResult with ResultCode: $resultCode RequestCode: $requestCode")
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_DIALOG_ID_FOR_UPDATE -> if (data != null) {
                    loadUpdatedDialog(data.getStringExtra("dialogId")!!)
                } else {
                    isProcessingResultInProgress = false
                    updateDialogsList()
                }
            }
        } else {
            updateDialogsAdapter()
        }

    }

    /**
     * Fetches one dialog by id and adds it to QbDialogHolder, then rebuilds the adapter from the
     * holder, so the other dialogs keep their cached state.
     */
    private fun loadUpdatedDialog(dialogId: String) {

        ChatHelper.getDialogById(dialogId, object : QbEntityCallbackImpl<QBChatDialog>() {
            override fun onSuccess(result: QBChatDialog, bundle: Bundle?) {
                QbDialogHolder.addDialog(result)
                updateDialogsAdapter()
                isProcessingResultInProgress = false
            }

            override fun onError(e: QBResponseException) {
                isProcessingResultInProgress = false
                shortToast(e.message)
            }
        })

    }

    /**
     * Setting skip to 0 on the shared builder makes the next request start from the first record
     * instead of a later page.
     */
    private fun updateDialogsList() {
        skipRecords = 0
        requestBuilder.skip = skipRecords
        loadDialogsFromQb(true, true)
    }

    /**
     * Works on a copy, so the caller's list is unchanged. Removal of the current user relies on
     * QBUser equality. Example: [me, Ann] becomes [Ann], and the result depends on whether the
     * holder has a private dialog with Ann. [Ann, Bob] gives false without looking at the holder.
     */
    private fun isPrivateDialogExist(allSelectedUsers: ArrayList<QBUser>): Boolean {
        val selectedUsers: ArrayList<QBUser> = ArrayList()
        selectedUsers.addAll(allSelectedUsers)
        selectedUsers.remove(ChatHelper.getCurrentUser())
        return selectedUsers.size == 1 && QbDialogHolder.hasPrivateDialogWithUser(selectedUsers[0])
    }

    /**
     * On success, the other participants are told about the new dialog by a system message when
     * that manager exists, and any exception from that step is only printed. The new dialog is
     * then joined without clearing the holder, so it is added alongside the existing dialogs, and
     * the chat screen opens at once.
     */
    private fun createDialog(selectedUsers: ArrayList<QBUser>, chatName: String) {
        ChatHelper.createDialogWithSelectedUsers(selectedUsers, chatName, object : QBEntityCallback<QBChatDialog> {
            override fun onSuccess(dialog: QBChatDialog, args: Bundle?) {
                Log.d(TAG, "Creating Dialog Successful")
                isProcessingResultInProgress = false
                try {
                    if (systemMessagesManager != null) {
                        dialogsManager.sendSystemMessageAboutCreatingDialog(systemMessagesManager!!, dialog)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val dialogs = ArrayList<QBChatDialog>()
                dialogs.add(dialog)
                DialogJoinerAsyncTask(this@ChatFragment, dialogs, false).execute()
                ChatActivity.startForResult(this@ChatFragment, REQUEST_DIALOG_ID_FOR_UPDATE, dialog, true,
                        QbUsersHolder.getUserById(dialog.recipientId)?.website ?: ""
                )
                mActivity.progressDialog.hide()
            }

            override fun onError(error: QBResponseException) {
                Log.d(TAG, "Creating Dialog Error: " + error.message)
                isProcessingResultInProgress = false
                mActivity.progressDialog.hide()
                mActivity.showErrorSnackbar(R.string.dialogs_creation_error, error, null)
            }

        })

    }

    /**
     * Only the push receiver is removed here. The chat listeners stay registered until
     * onDestroyView.
     */
    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(pushBroadcastReceiver)
    }

    /**
     * Runs on every resume: it cancels this app's shown notifications, then either registers
     * listeners and reloads visibly, or shows the spinner and lets loginUser do both.
     */
    override fun onResume() {
        super.onResume()
        hideNotifications()
        if (ChatHelper.isLogged()) {
            registerQbChatListeners()
            loadDialogsFromQb(false, true)
        } else {
            binding.progressDialogs.visibility = View.VISIBLE
            loginUser()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        unregisterQbChatListeners()
    }

    /**
     * cancelAll removes every notification this app has posted, not only chat ones.
     */
    private fun hideNotifications() {
        val manager = mActivity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.cancelAll()
    }

    /**
     * Connects four event sources: system messages, incoming dialog messages, DialogsManager
     * callbacks, and local broadcasts with the action "new-push-event".
     */
    private fun registerQbChatListeners() {
        Log.d("QUICKK", "Register Called")
        systemMessagesManager?.addSystemMessageListener(systemMessagesListener)
        incomingMessagesManager?.addDialogMessageListener(allDialogsMessagesListener)
        dialogsManager.addManagingDialogsCallbackListener(this)
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(pushBroadcastReceiver, IntentFilter("new-push-event"))
    }

    /**
     * The push receiver is not removed here; onPause takes care of it.
     */
    private fun unregisterQbChatListeners() {
        Log.d("QUICKBLOCK", "UnRegister Called")
        incomingMessagesManager?.removeDialogMessageListrener(allDialogsMessagesListener)
        systemMessagesManager?.removeSystemMessageListener(systemMessagesListener)
        dialogsManager.removeManagingDialogsCallbackListener(this)
    }

    /**
     * A dialog created elsewhere triggers a silent full reload from page one of the holder
     * contents, because clearDialogHolder is true.
     */
    override fun onDialogCreated(chatDialog: QBChatDialog) {
        loadDialogsFromQb(true, true)
    }

    /**
     * Update and load events only re-read QbDialogHolder, which DialogsManager is expected to have
     * changed already.
     */
    override fun onDialogUpdated(dialogId: String) {
        updateDialogsAdapter()
    }

    override fun onNewDialogLoaded(chatDialog: QBChatDialog) {
        updateDialogsAdapter()
    }

    /**
     * The "message" extra is only logged. Any push resets paging and reloads the whole list
     * silently.
     */
    private inner class PushBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val message = intent.getStringExtra("message")
            Log.v(TAG, "Received broadcast " + intent.action + " with data: " + message)
            skipRecords = 0
            requestBuilder.skip = skipRecords
            loadDialogsFromQb(true, true)
        }
    }

    /**
     * Messages whose sender id equals the current user's id are ignored; a null senderID never
     * matches, so such messages are passed on.
     */
    private inner class AllDialogsMessageListener : QbChatDialogMessageListenerImpl() {
        override fun processMessage(dialogID: String, qbChatMessage: QBChatMessage, senderID: Int?) {
            Log.d(TAG, "Processing received Message: " + qbChatMessage.body)
            if (senderID != ChatHelper.getCurrentUser().id) {
                dialogsManager.onGlobalMessageReceived(dialogID, qbChatMessage)
            }
        }
    }

    /**
     * System messages go straight to DialogsManager. Errors are ignored.
     */
    private inner class SystemMessagesListener : QBSystemMessageListener {
        override fun processMessage(qbChatMessage: QBChatMessage) {
            dialogsManager.onSystemMessageReceived(qbChatMessage)
        }

        override fun processError(e: QBChatException, qbChatMessage: QBChatMessage) {

        }

    }


    /**
     * A nested class holding only a WeakReference, so a running join does not keep a destroyed
     * fragment alive. If the fragment is gone when the join finishes, QbDialogHolder is still
     * updated and only the UI calls are skipped.
     */
    class DialogJoinerAsyncTask(fragment: ChatFragment, private val dialogs: ArrayList<QBChatDialog>, private val clearDialogHolder: Boolean) : BaseAsyncTask<Void, Void, Void>() {
        private val fragmentRef: WeakReference<ChatFragment> = WeakReference(fragment)

        override fun performInBackground(vararg params: Void): Void? {
            ChatHelper.join(dialogs)
            return null
        }

        /**
         * Clearing before adding means that, with clearDialogHolder true, the holder ends up
         * holding exactly the dialogs just loaded. With false, the loaded dialogs are merged into
         * the existing set.
         */
        override fun onResult(aVoid: Void?) {
            fragmentRef.get()?.disableProgress()
            if (clearDialogHolder) {
                QbDialogHolder.clear()
            }
            QbDialogHolder.addDialogs(dialogs)
            fragmentRef.get()?.updateDialogsAdapter()
        }

        /**
         * Reports the failure as a toast only; the fragment's progress state is not reset on this
         * path.
         */
        override fun onException(e: Exception) {
            super.onException(e)
            Log.d("Dialog Joiner Task", "Error: $e")
            shortToast("Error: ${e.message}")
        }

    }

    /**
     * Shows the progress dialog for the delete request. On success the dialog is removed from
     * QbDialogHolder before a full visible reload. On failure the server's message is shown in a
     * long toast, which needs the fragment to still be attached.
     */
    fun leaveChat(qbChatDialog: QBChatDialog) {
        mActivity.progressDialog.show()
        QBRestChatService.deleteDialog(qbChatDialog.dialogId, false).performAsync(object : QBEntityCallback<Void> {
            override fun onSuccess(result: Void?, bundle: Bundle?) {
                mActivity.progressDialog.hide()
                QbDialogHolder.deleteDialog(qbChatDialog)
                loadDialogsFromQb(silentUpdate = false, clearDialogHolder = true)
            }

            override fun onError(e: QBResponseException) {
                mActivity.progressDialog.hide()
                Toast.makeText(activity!!, e.message, Toast.LENGTH_LONG).show()
            }

        })
    }

    /**
     * Lazy, so the same receiver instance is registered in registerQbChatListeners and
     * unregistered in onPause.
     */
    private val pushBroadcastReceiver: BroadcastReceiver by lazy {
        PushBroadcastReceiver()
    }


}
