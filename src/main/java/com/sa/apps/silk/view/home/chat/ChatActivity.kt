/*
 * Screen for one chat dialog. initUI reads the dialog from the extras, attaches the message
 * listener, the connection listener and the view-model observer, then loads history, joining first
 * for group dialogs. The list messages is filled by history pages, live incoming messages and the
 * user's own sent messages, all through showMessages, which also advances skipPagination.
 * onDestroy detaches what initUI attached.
 */
package com.sa.apps.silk.view.home.chat

import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.quickblox.chat.QBChatService
import com.quickblox.chat.QBRestChatService
import com.quickblox.chat.model.QBChatDialog
import com.quickblox.chat.model.QBChatMessage
import com.quickblox.chat.model.QBDialogType
import com.quickblox.chat.request.QBMessageGetBuilder
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.QBResponseException
import com.quickblox.sample.chat.kotlin.async.BaseAsyncTask
import com.quickblox.sample.chat.kotlin.utils.chat.ChatHelper
import com.quickblox.sample.chat.kotlin.utils.qb.QbChatDialogMessageListenerImpl
import com.quickblox.sample.chat.kotlin.utils.qb.QbUsersHolder
import com.sa.apps.silk.R
import com.sa.apps.silk.databinding.ActivityChatBinding
import com.sa.apps.silk.databinding.RowMessageBinding
import com.sa.apps.silk.model.bean.People
import com.sa.apps.silk.model.remote.ApiResponse
import com.sa.apps.silk.utils.Dialogs
import com.sa.apps.silk.utils.ImageUtils
import com.sa.apps.silk.view.base.BaseActivity
import com.sa.apps.silk.view.home.search.PeopleDetailActivity
import com.sa.apps.silk.view_model.ChatViewModel
import java.util.Date

/**
 * Intent extra keys shared by startForResult and initUI.
 */
private const val EXTRA_DIALOG = "dialog"
private const val EXTRA_PHOTO = "photo"
private const val EXTRA_PEOPLE = "people"
/**
 * A page shorter than this ends the history paging.
 */
private const val HISTORY_PAGE_SIZE = 50

/**
 * One chat dialog: its history, sending text messages, live incoming ones and the peer's
 * profile. Leaving returns RESULT_OK with the "dialogId" extra.
 */
class ChatActivity : BaseActivity() {

    companion object {
        /** photo: the peer's photo URL for the header; people: the peer, if the caller has it. */
        fun startForResult(fragment: Fragment, requestCode: Int, dialog: QBChatDialog, photo: String, people: People? = null) {
            // The dialog and people extras are Serializable, and initUI reads them back that way.
            val intent = Intent(fragment.requireContext(), ChatActivity::class.java)
                .putExtra(EXTRA_DIALOG, dialog)
                .putExtra(EXTRA_PHOTO, photo)
                .putExtra(EXTRA_PEOPLE, people)
            fragment.startActivityForResult(intent, requestCode)
        }

        /** The form used for a just created dialog, which opens like any other. */
        fun startForResult(fragment: Fragment, requestCode: Int, dialog: QBChatDialog,
                           @Suppress("UNUSED_PARAMETER") isNewDialog: Boolean, photo: String) {
            // isNewDialog is ignored, and people is passed as null.
            startForResult(fragment, requestCode, dialog, photo)
        }
    }

    /**
     * Set in initUI. finish reads it, so a finish before initUI would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var qbChatDialog: QBChatDialog
    /** History messages loaded so far: the skip of the next history page. */
    var skipPagination = 0
    /** False until history arrives; the next history page then replaces the shown messages. */
    var checkAdapterInit = false

    private lateinit var binding: ActivityChatBinding
    private val chatViewModel: ChatViewModel by lazy(ChatViewModelResolver(this, null, null, null))
    /**
     * The single list behind the adapter, in order of arrival.
     */
    private val messages = ArrayList<QBChatMessage>()
    private val messagesAdapter by lazy { MessagesAdapter() }
    /**
     * Lazy because binding is only set in initUI; creating the listener any earlier would fail.
     */
    private val connectionListener by lazy { ChatConnectionListener(binding.root, this) }
    /**
     * Resolved once on first use and kept for the activity's lifetime.
     */
    private val currentUserId: Int? by lazy { ChatHelper.getCurrentUser().id }
    private var peerName: String? = null

    private val messageListener = object : QbChatDialogMessageListenerImpl() {
        override fun processMessage(dialogId: String, qbChatMessage: QBChatMessage, senderId: Int?) {
            // The user's own messages are skipped here because onSendClick appends them on
            // success. If the chat delivers them back, they would otherwise appear twice.
            if (senderId != currentUserId) {
                showMessages(listOf(qbChatMessage))
            }
        }
    }

    override fun getLayout(): Int = R.layout.activity_chat

    override fun initUI(binding: ViewDataBinding) {
        // The binding is known to be ActivityChatBinding because getLayout returns activity_chat.
        this.binding = binding as ActivityChatBinding
        qbChatDialog = intent.getSerializableExtra(EXTRA_DIALOG) as QBChatDialog
        val people = intent.getSerializableExtra(EXTRA_PEOPLE) as People?
        peerName = QbUsersHolder.getUserById(qbChatDialog.recipientId)?.fullName ?: people?.username
        // The peer's name is shown when known; otherwise the dialog's name.
        binding.tvName.text = peerName ?: qbChatDialog.name
        // A missing photo extra becomes an empty URL, so the placeholder drawable is shown.
        ImageUtils.loadImage(intent.getStringExtra(EXTRA_PHOTO) ?: "", binding.ivPhoto, R.drawable.bg_profile_new)
        binding.listMessages.adapter = messagesAdapter

        qbChatDialog.addMessageListener(messageListener)
        QBChatService.getInstance().addConnectionListener(connectionListener)
        // The observer follows the activity lifecycle, so it is removed automatically on destroy.
        chatViewModel.userDetailByUsernameResponse.observe(this, Observer { response ->
            when (response.status) {
                ApiResponse.Status.LOADING -> progressDialog.show()
                ApiResponse.Status.SUCCESS -> {
                    progressDialog.dismiss()
                    val user = response.data?.user
                    // A successful response can still carry no user; then its message is shown
                    // instead.
                    if (user != null) {
                        PeopleDetailActivity.open(this, user)
                    } else {
                        showError(response.data?.message)
                    }
                }
                ApiResponse.Status.ERROR -> {
                    progressDialog.dismiss()
                    showError(response.error?.message)
                }
            }
        })

        // Group dialogs must be joined before use; private ones go straight to history.
        if (qbChatDialog.type == QBDialogType.GROUP) joinGroupChat() else loadChatHistory()
    }

    /** Joins the group dialog in the background, then loads its history. */
    fun joinGroupChat() {
        // join blocks, so it runs off the main thread, and onResult comes back on it.
        object : BaseAsyncTask<Void, Void, Void>() {
            override fun performInBackground(vararg params: Void?): Void? {
                ChatHelper.join(arrayListOf(qbChatDialog))
                return null
            }

            override fun onResult(result: Void?) {
                loadChatHistory()
            }

            override fun onException(e: Exception) {
                super.onException(e)
                // The snackbar action retries the whole join.
                showErrorSnackbar(R.string.chat_join_error, e, View.OnClickListener { joinGroupChat() })
            }
        }.execute()
    }

    /** History comes oldest first; pages follow one another until a short one. */
    private fun loadChatHistory() {
        val builder = QBMessageGetBuilder()
        // skip counts the messages added so far. After a first page of 50, the next request asks
        // for messages 50 to 99, and a page of 12 then stops the paging.
        builder.skip = skipPagination
        builder.limit = HISTORY_PAGE_SIZE
        QBRestChatService.getDialogMessages(qbChatDialog, builder).performAsync(object : QBEntityCallback<ArrayList<QBChatMessage>> {
            override fun onSuccess(history: ArrayList<QBChatMessage>, bundle: Bundle?) {
                // Only the first page that arrives clears the list; later pages append.
                if (!checkAdapterInit) {
                    messages.clear()
                    checkAdapterInit = true
                }
                showMessages(history)
                // Each full page triggers the next request. A history of exactly 50 messages costs
                // one extra request that comes back empty.
                if (history.size == HISTORY_PAGE_SIZE) loadChatHistory()
            }

            override fun onError(e: QBResponseException) {
                // The retry resumes from the current skip, not from the start.
                showErrorSnackbar(R.string.chat_history_error, e, View.OnClickListener { loadChatHistory() })
            }
        })
    }

    /** Appends messages that are in the history, so they count for the next page's skip. */
    private fun showMessages(newMessages: List<QBChatMessage>) {
        messages.addAll(newMessages)
        // For example, one history page of 50 plus one sent message gives a skip of 51.
        skipPagination += newMessages.size
        messagesAdapter.notifyDataSetChanged()
    }

    fun onSendClick(view: View) {
        // Text that is empty after trimming, including whitespace only, is not sent.
        val text = binding.etMessage.text.toString().trim()
        if (text.isEmpty()) return
        val message = QBChatMessage()
        message.body = text
        message.senderId = currentUserId
        // Seconds, matching the multiplication by 1000 in the adapter.
        message.dateSent = System.currentTimeMillis() / 1000
        // Saved to history so later history loads include it; markable so it can carry read
        // status.
        message.isSaveToHistory = true
        message.isMarkable = true
        qbChatDialog.sendMessage(message, object : QBEntityCallback<Void> {
            override fun onSuccess(result: Void?, bundle: Bundle?) {
                // The field is cleared only on success, so the text stays there after a failure.
                binding.etMessage.setText("")
                showMessages(listOf(message))
            }

            override fun onError(e: QBResponseException) {
                showErrorSnackbar(R.string.chat_send_error, e, null)
            }
        })
    }

    /** Opens the peer's profile, looked up by name (private dialogs). */
    fun onOpenProfile(view: View) {
        // Does nothing when no peer name is known.
        peerName?.let { chatViewModel.executeGetUserDetailByUserName(it) }
    }

    private fun showError(message: String?) {
        // An empty or null message falls back to the generic server error text.
        Dialogs.simple(this, if (message.isNullOrEmpty()) getString(R.string.internal_server_error) else message).show()
    }

    override fun finish() {
        // The result must be set before super.finish for the caller to receive it.
        setResult(RESULT_OK, Intent().putExtra("dialogId", qbChatDialog.dialogId))
        super.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the listeners added in initUI; otherwise the dialog and the chat service would
        // keep references to this destroyed activity.
        qbChatDialog.removeMessageListener(messageListener)
        QBChatService.getInstance().removeConnectionListener(connectionListener)
    }

    private inner class MessagesAdapter : BaseAdapter() {
        /**
         * The time format follows the device's 12- or 24-hour setting.
         */
        private val timeFormat = DateFormat.getTimeFormat(this@ChatActivity)

        override fun getCount(): Int = messages.size

        override fun getItem(position: Int): QBChatMessage = messages[position]

        /**
         * Positions serve as ids.
         */
        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A recycled row reuses its existing binding; otherwise a new row is inflated.
            val row = convertView?.let { DataBindingUtil.getBinding<RowMessageBinding>(it) }
                ?: RowMessageBinding.inflate(layoutInflater, parent, false)
            val message = messages[position]
            row.tvBody.text = message.body
            // dateSent is in seconds; for example, 90 becomes 90000 ms.
            row.tvTime.text = timeFormat.format(Date(message.dateSent * 1000))
            // Own messages on the right.
            (row.root as LinearLayout).gravity = if (message.senderId == currentUserId) Gravity.END else Gravity.START
            return row.root
        }
    }
}
