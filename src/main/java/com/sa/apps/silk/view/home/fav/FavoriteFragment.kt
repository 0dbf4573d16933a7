/*
 * Shows the signed-in user's favourite people as a paged, searchable list and opens QuickBlox
 * chats with them. callSearchApi asks SearchViewModel for one page, and the observed result goes
 * through handleSearchResultResponse. That method fills arrUsersList and switches the loading,
 * data and empty views. Scrolling to the bottom asks for the next page, while pull-to-refresh and
 * a true favListChanged value reload from page 1; pageNumber, isLoading and noMore are the shared
 * state that keeps these paths in step. Message and profile taps need an "activated" subscription.
 * openChat reuses a cached private dialog or creates one, joins it, sends an opening message and
 * starts ChatActivity for a result, which onActivityResult reloads into QbDialogHolder.
 */
package com.sa.apps.silk.view.home.fav

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.appcompat.widget.AppCompatEditText
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quickblox.chat.QBChatService
import com.quickblox.chat.QBSystemMessagesManager
import com.quickblox.chat.model.QBChatDialog
import com.quickblox.chat.model.QBChatMessage
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.QBResponseException
import com.quickblox.sample.chat.kotlin.async.BaseAsyncTask
import com.quickblox.sample.chat.kotlin.managers.DialogsManager
import com.quickblox.sample.chat.kotlin.utils.shortToast
import com.quickblox.sample.chat.kotlin.utils.chat.ChatHelper
import com.quickblox.sample.chat.kotlin.utils.qb.QbDialogHolder
import com.quickblox.sample.chat.kotlin.utils.qb.QbUsersHolder
import com.quickblox.sample.chat.kotlin.utils.qb.callback.QbEntityCallbackImpl
import com.quickblox.users.model.QBUser
import com.sa.apps.silk.R
import com.sa.apps.silk.databinding.FragmentFavoriteBinding
import com.sa.apps.silk.model.bean.People
import com.sa.apps.silk.model.bean.responses.GeneralResponse
import com.sa.apps.silk.model.bean.responses.SearchPeopleResponse
import com.sa.apps.silk.model.remote.ApiResponse
import com.sa.apps.silk.utils.Dialogs
import com.sa.apps.silk.view.base.BaseFragment
import com.sa.apps.silk.view.home.HomeActivity
import com.sa.apps.silk.view.home.chat.ChatActivity
import com.sa.apps.silk.view.home.chat.DialogsAdapter
import com.sa.apps.silk.view.home.profile.SettingActivity
import com.sa.apps.silk.view.home.profile.UpgradeActivity
import com.sa.apps.silk.view.home.search.PeopleAdapter
import com.sa.apps.silk.view.home.search.PeopleDetailActivity
import com.sa.apps.silk.view.home.search.PeopleListCallback
import com.sa.apps.silk.view_model.SearchViewModel

import java.lang.ref.WeakReference


import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Answers the row callbacks from PeopleAdapter and drives the paged favourites list and chat
 * creation for the favourites screen.
 */
class FavoriteFragment : BaseFragment(), PeopleListCallback {
    /**
     * Runs once the layout is inflated. Fields that read binding or adapter are usable only after
     * this point, and the first page is requested here through searchListener.
     */
    override fun onViewsInitialized(binding: ViewDataBinding, view: View) {
        this.binding = binding as FragmentFavoriteBinding
        adapter = PeopleAdapter(activity!!, arrUsersList, this, true)
        binding.rvSearch.layoutManager = LinearLayoutManager(activity!!)
        binding.rvSearch.adapter = adapter
        binding.rvSearch.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                if (!isLoading && !noMore) {
                    // Pages when the last fully visible row is the last loaded row. For example,
                    // with 20 rows loaded, seeing index 19 requests page 2.
                    if (layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == arrUsersList.size - 1) {
                        //bottom of list!
                        pageNumber++
                        callSearchApi()
                        // isLoading is already set here, so further scroll events that arrive
                        // before the LOADING state comes back cannot request the same page twice.
                        isLoading = true
                    }
                }
            }
        })
        // Wires the search box and settings button, then loads page 1.
        searchListener()
        binding.ivInvite.setOnClickListener {
            Dialogs.inviteDialog(requireActivity())
        }
        binding.btnGoToExplore.setOnClickListener {
            //open explore tab
            (mActivity as HomeActivity).openTab(2)
        }
        binding.swipeRefresh.setOnRefreshListener {
            refreshList()
        }
        // Any true value from this LiveData reloads the list from page 1. This is how the list
        // catches up after an un-favourite, since handleUnFavResponse leaves the rows as they
        // are.
        searchViewModel.favListChanged
            .observe(this, favListUpdatedObserver)
    }

    /**
     * Page 1 makes the SUCCESS branch clear arrUsersList before appending, so the refreshed list
     * replaces the old rows instead of extending them.
     */
    private fun refreshList() {
        pageNumber = 1
        callSearchApi()
    }

    /**
     * Given arrUsersList at creation, and notified with notifyDataSetChanged after the list is
     * changed.
     */
    private lateinit var adapter: PeopleAdapter
    lateinit var binding: FragmentFavoriteBinding
    /**
     * The next page to request, counted from 1. Scrolling raises it, and a failed page lowers it
     * again.
     */
    private var pageNumber = 1
    /**
     * Set when a page returns no users, which stops scroll paging until a non-empty page clears
     * it.
     */
    private var noMore = false
    /**
     * True while a page request is in flight. The scroll listener checks it so it does not request
     * overlapping pages.
     */
    var isLoading = false
    private val searchViewModel: SearchViewModel by viewModel()

    override fun getLayoutId(): Int {
        return R.layout.fragment_favorite
    }

    /**
     * Nullable because getSystemMessagesManager may return null; createDialog checks it before
     * sending the system message.
     */
    private val systemMessagesManager: QBSystemMessagesManager? by lazy {
        QBChatService.getInstance().getSystemMessagesManager()
    }
    private val dialogsManager: DialogsManager by lazy { DialogsManager(mActivity) }
    /**
     * Built from a snapshot of the cached dialogs; updateDialogsAdapter pushes a fresh snapshot
     * after the cache changes.
     */
    private val dialogsAdapter: DialogsAdapter by lazy {
        DialogsAdapter(
            mActivity,
            ArrayList(QbDialogHolder.dialogsMap.values)
        )
    }

    /**
     * Reset on every success and error path of chat opening and dialog reloading.
     */
    private var isProcessingResultInProgress = false
    /**
     * Holds the rows loaded so far, across all pages.
     */
    private val arrUsersList = ArrayList<People>()

    private fun searchListener() {
        // The IME search action only filters rows that are already loaded, through the adapter.
        // The text is also sent to the server on the next page request.
        binding.etSearch.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    adapter.filterResult(binding.etSearch.text.toString().trim())
                    true
                }
                else -> false
            }
        }
        binding.ivSetting.setOnClickListener {
            SettingActivity.open(requireActivity())
        }
        callSearchApi()
    }

    /**
     * Reads the search text from the fragment's view, so this must run while the view exists.
     */
    private fun callSearchApi() {
        searchViewModel.executeGetFavResult(
            view!!.findViewById<AppCompatEditText>(R.id.etSearch).text.toString(),
            pageNumber
        )
        // The observer is a single lazy instance, so LiveData ignores calls that add it again with
        // the same owner. Calling this on every page therefore still leaves one observer.
        searchViewModel.searchFavUserResponse.observe(this, searchResultObserver)
    }

    private val searchResultObserver by lazy {
        Observer<ApiResponse<SearchPeopleResponse>> {
            handleSearchResultResponse(it)
        }
    }

    /**
     * The status comparison ignores case. Any status other than success counts as a failure, even
     * when the HTTP call itself succeeded.
     */
    private fun handleSearchResultResponse(response: ApiResponse<SearchPeopleResponse>?) {
        when (response!!.status) {
            ApiResponse.Status.LOADING -> {
                isLoading = true
                binding.llLoading.visibility = View.VISIBLE
            }
            ApiResponse.Status.SUCCESS -> {
                binding.swipeRefresh.isRefreshing = false
                isLoading = false
                binding.llLoading.visibility = View.GONE
                if (response.data?.status.equals("success", true)) {
                    // Page 1 replaces the list; later pages are appended to it.
                    if (pageNumber == 1) {
                        arrUsersList.clear()
                    }
                    if (response.data?.users?.isNotEmpty() == true) {
                        noMore = false
                        arrUsersList.addAll(response.data!!.users!!)
                        adapter.notifyDataSetChanged()
                        binding.llData.visibility = View.VISIBLE
                        binding.llNoUsers.visibility = View.GONE

                        //Filter adapter
                        adapter.filterResult(binding.etSearch.text.toString().trim())
                    } else {
                        // An empty first page shows the no-users view, while an empty later page
                        // only ends paging. Either way noMore becomes true.
                        if (pageNumber == 1) {
                            binding.llData.visibility = View.GONE
                            binding.llNoUsers.visibility = View.VISIBLE
                        }
                        noMore = true
                    }
                } else {
                    // A failed later page is asked for again on the next scroll to the bottom.
                    if (pageNumber > 1) pageNumber--
                    Dialogs.simple(
                        mActivity,
                        response.data?.message ?: getString(R.string.internal_server_error)
                    ).show()
                }
            }
            ApiResponse.Status.ERROR -> {
                binding.swipeRefresh.isRefreshing = false
                isLoading = false
                binding.llLoading.visibility = View.GONE
                // Same rollback as the failed-status case above, so a transport error on a later
                // page is also retried on the next scroll.
                if (pageNumber > 1) pageNumber--
                Dialogs.simple(
                    mActivity,
                    response.error?.message ?: getString(R.string.internal_server_error)
                ).show()
            }
            else -> {}
        }
    }

    override fun onMessageClick(people: People, position: Int) {
        // Only the exact string "activated" opens the chat; any other status, including null,
        // shows the upgrade prompt.
        if (searchViewModel.getStatusSubscribe() == "activated") {
            //open chat screen
            openChat(people, position)
        } else {
            showUpgradeAlert(people, position)
        }
    }

    override fun onProfileClick(people: People, position: Int) {
        // Uses the same subscription check as onMessageClick before the detail screen opens.
        if (searchViewModel.getStatusSubscribe() == "activated") {
            PeopleDetailActivity.open(mActivity, people)
        } else {
            showUpgradeAlert(people, position)
        }
    }

    /**
     * Nothing is sent until the user confirms the removal in the dialog.
     */
    override fun onUnFav(people: People, position: Int) {
        Dialogs.warnWithCancel(mActivity,
            "Are you sure you want to remove ${people.username} from favorite list?",
            object : Dialogs.OnUserCallback {
                override fun positive() {
                    searchViewModel.callUserUnFavApi(people)
                    // The shared lazy observer means repeated confirmations still register only
                    // one observer.
                    searchViewModel.makeUnFavResponse.observe(this@FavoriteFragment, unFavResponseObserver)
                }

                override fun negative() {}

            }).show()
    }

    /**
     * Only toggles the loading view and shows errors; the list is updated later through
     * favListChanged.
     */
    private fun handleUnFavResponse(response: ApiResponse<GeneralResponse>?) {
        when (response!!.status) {
            ApiResponse.Status.LOADING -> {
                binding.llLoading.visibility = View.VISIBLE
            }
            ApiResponse.Status.SUCCESS -> {
                binding.llLoading.visibility = View.GONE
            }
            ApiResponse.Status.ERROR -> {
                binding.llLoading.visibility = View.GONE
                Dialogs.simple(mActivity, response.error?.message ?: getString(R.string.internal_server_error)).show()
            }
            else -> {}
        }
    }

    private val unFavResponseObserver by lazy {
        Observer<ApiResponse<GeneralResponse>> {
            handleUnFavResponse(it)
        }
    }

    private fun isLoginUserIsOnTrial(): Boolean {
        return searchViewModel.loginUserIsFree
    }

    private fun showUpgradeAlert(people: People, position: Int) {
        // The positive button leaves this screen for UpgradeActivity, and the negative button only
        // closes the prompt.
        AlertDialog.Builder(context)
            .setMessage("Please, upgrade your subscription to send a message or call")
            .setPositiveButton("Upgrade now!") { di: DialogInterface, i: Int ->
                di.dismiss()
                UpgradeActivity.open(requireActivity())
            }
            .setNegativeButton("May be later") { di: DialogInterface, i: Int ->
                di.dismiss()
            }
            .create()
            .show()
    }


    /**
     * The chat title falls back from username to email, and to an empty string when both are null.
     */
    private fun openChat(people: People, position: Int) {

        val title = people.username ?: people.email ?: ""
        val selectedUsers = ArrayList<QBUser>()

        val user = QBUser()
        // A person without a chatId is given the QuickBlox id 0.
        user.id = people.chatId ?: 0
        user.fullName = people.username
        user.login = people.email
        selectedUsers.add(ChatHelper.getCurrentUser())
        selectedUsers.add(user)

        // The list holds the current user plus the chosen person. isPrivateDialogExist checks it
        // against the cached dialogs so an existing one-to-one dialog is reused instead of created
        // again.
        if (isPrivateDialogExist(selectedUsers)) {
            // With the current user removed, selectedUsers[0] is the chosen person, which is the
            // lookup key for the cached private dialog.
            selectedUsers.remove(ChatHelper.getCurrentUser())
            val existingPrivateDialog =
                QbDialogHolder.getPrivateDialogWithUser(selectedUsers[0])
            isProcessingResultInProgress = false
            if (existingPrivateDialog != null) {
                // The recipient's website, or an empty string when the user is not cached, is
                // passed on to ChatActivity.
                ChatActivity.startForResult(
                    this, REQUEST_DIALOG_ID_FOR_UPDATE, existingPrivateDialog,
                    QbUsersHolder.getUserById(existingPrivateDialog.recipientId)?.website
                        ?: "", people
                )
            }
        } else {
            // The loading view stays up until message sending succeeds or fails, or the dialog
            // join completes.
            binding.llLoading.visibility = View.VISIBLE
            createDialog(selectedUsers, title)
        }
    }

    /**
     * Works on a copy so the caller's list still contains the current user. It returns true only
     * when exactly one other user remains and a cached private dialog with that user exists.
     */
    private fun isPrivateDialogExist(allSelectedUsers: ArrayList<QBUser>): Boolean {
        val selectedUsers = ArrayList<QBUser>()
        selectedUsers.addAll(allSelectedUsers)
        selectedUsers.remove(ChatHelper.getCurrentUser())
        return selectedUsers.size == 1 && QbDialogHolder.hasPrivateDialogWithUser(selectedUsers[0])
    }

    private fun updateDialogsAdapter() {
        // Copies the values of the dialog cache, so the adapter gets a snapshot taken at this
        // moment.
        dialogsAdapter.updateList(ArrayList(QbDialogHolder.dialogsMap.values))
    }

    private fun createDialog(selectedUsers: ArrayList<QBUser>, chatName: String) {
        ChatHelper.createDialogWithSelectedUsers(selectedUsers,
            chatName,
            object : QBEntityCallback<QBChatDialog> {
                override fun onSuccess(dialog: QBChatDialog, args: Bundle?) {
                    Log.d("CHAT", "Creating Dialog Successful")
                    isProcessingResultInProgress = false

                    // A failure while sending the system message is only printed, so the dialog is
                    // still joined and opened.
                    try {
                        if (systemMessagesManager != null) {
                            dialogsManager.sendSystemMessageAboutCreatingDialog(
                                systemMessagesManager!!, dialog
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    val dialogs = ArrayList<QBChatDialog>()
                    dialogs.add(dialog)
                    // Joins the new dialog in the background. Passing false keeps the dialogs
                    // already in QbDialogHolder and adds this one to them.
                    DialogJoinerAsyncTask(this@FavoriteFragment, dialogs, false).execute()
                    val websiteUrl = QbUsersHolder.getUserById(dialog.recipientId)?.website ?: ""

                    val currentUser = ChatHelper.getCurrentUser()
                    val qbChatMessage = QBChatMessage()
                    qbChatMessage.body = getString(
                        R.string.message_create_chat,
                        currentUser.fullName ?: currentUser.login ?: currentUser.email
                    )
                    qbChatMessage.setSaveToHistory(true)
                    // The send time is in whole seconds; for example, 12,345 ms becomes 12 s.
                    qbChatMessage.dateSent = System.currentTimeMillis() / 1000
                    qbChatMessage.isMarkable = true
                    qbChatMessage.senderId = currentUser.id
                    qbChatMessage.setProperty("notification_type", "1")
                    val deliveredIds = ArrayList<Int>()
                    deliveredIds.add(currentUser.id)
                    // The sender is recorded as the only delivered recipient.
                    qbChatMessage.deliveredIds = deliveredIds
                    // ChatActivity opens only after this opening message is sent. On failure, the
                    // loading view is hidden and the error shown.
                    dialog.sendMessage(qbChatMessage, object : QBEntityCallback<Void> {
                        override fun onSuccess(result: Void?, bundle: Bundle?) {
                            ChatActivity.startForResult(
                                this@FavoriteFragment,
                                REQUEST_DIALOG_ID_FOR_UPDATE,
                                dialog,
                                true,
                                websiteUrl
                            )
                            binding.llLoading.visibility = View.GONE
                        }

                        override fun onError(error: QBResponseException?) {
                            binding.llLoading.visibility = View.GONE
                            error?.printStackTrace()
                            mActivity.showErrorSnackbar(R.string.dialogs_creation_error, error, null)
                        }

                    })
                }

                override fun onError(error: QBResponseException) {
                    Log.d("FavFragment", "Creating Dialog Error: " + error.message)
                    isProcessingResultInProgress = false
                    binding.llLoading.visibility = View.GONE
                    mActivity.showErrorSnackbar(R.string.dialogs_creation_error, error, null)
                }
            })
    }

    private fun disableProgress() {
        isProcessingResultInProgress = false
        binding.llLoading.visibility = View.GONE
    }

    private fun updateDialogsList() {
    }

    /**
     * Holds its fragment through a WeakReference, and each use of the fragment after the
     * background work goes through fragmentRef.get().
     */
    @SuppressLint("StaticFieldLeak")
    inner class DialogJoinerAsyncTask(
        fragment: FavoriteFragment,
        private val dialogs: ArrayList<QBChatDialog>,
        private val clearDialogHolder: Boolean
    ) : BaseAsyncTask<Void, Void, Void>() {

        private val fragmentRef: WeakReference<FavoriteFragment> = WeakReference(fragment)

        @Throws(Exception::class)
        override fun performInBackground(vararg params: Void?): Void? {
            // Blocking join of the dialogs, run off the main thread by BaseAsyncTask.
            ChatHelper.join(dialogs)
            return null
        }

        /**
         * Runs after a successful join: it hides the loading view, caches the joined dialogs and
         * refreshes the dialog snapshot. It only touches the fragment if the fragment has not been
         * collected yet.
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
         * A failed join is logged and shown as a toast. onResult does not run, so the dialogs are
         * not added to the cache here.
         */
        override fun onException(e: Exception) {
            super.onException(e)
            Log.d("Dialog Joiner Task", "Error: $e")
            shortToast("Error: " + e.message)
        }
    }

    /**
     * Fetches the dialog again after ChatActivity returns, so the cached copy holds its latest
     * state.
     */
    private fun loadUpdatedDialog(dialogId: String) {
        ChatHelper.getDialogById(dialogId,
            object : QbEntityCallbackImpl<QBChatDialog>() {
                override fun onSuccess(result: QBChatDialog, bundle: Bundle?) {
                    QbDialogHolder.addDialog(result)
                    updateDialogsAdapter()
                    isProcessingResultInProgress = false
                }

                override fun onError(e: QBResponseException) {
                    isProcessingResultInProgress = false
                }
            })
    }

    /**
     * When REQUEST_DIALOG_ID_FOR_UPDATE returns RESULT_OK with data, the updated dialog is
     * reloaded using the "dialogId" extra, which the !! requires. Any non-OK result only refreshes
     * the snapshot from the cache.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Log.d(
            "CHAT",
            "onActivityResult with ResultCode: $resultCode RequestCode: $requestCode"
        )
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_DIALOG_ID_FOR_UPDATE) {
                if (data != null) {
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
     * A true value, from the view model after a favourite changes, reloads from page 1; false
     * values are ignored.
     */
    private val favListUpdatedObserver by lazy {
        Observer<Boolean> {
            if (it) {
                refreshList()
            }
        }
    }

    companion object {
        /**
         * The request code used to start ChatActivity and matched again in onActivityResult.
         */
        private const val REQUEST_DIALOG_ID_FOR_UPDATE: Int = 165

        @JvmStatic
        fun newInstance(): FavoriteFragment {
            return FavoriteFragment()
        }

    }
}
