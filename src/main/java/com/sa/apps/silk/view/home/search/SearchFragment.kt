/*
 * Runs a paged people search. The keyboard's search key resets to page 0 and asks SearchViewModel
 * for results; each reply observed through searchResponse appends its users to arrUsersList, which
 * PeopleAdapter shows directly. Scrolling to the last fully visible row asks for the next page,
 * with isLoading and noMore gating that paging and pageNumber stepping back when a page fails.
 * Profile and message taps need the subscription status "activated", otherwise an upgrade prompt
 * opens. The favourite button posts through the view model and marks the person on success, and
 * chats reuse a held private dialog or create one through ChatHelper.
 */
package com.sa.apps.silk.view.home.search

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quickblox.chat.model.QBChatDialog
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.QBResponseException
import com.quickblox.sample.chat.kotlin.utils.chat.ChatHelper
import com.quickblox.sample.chat.kotlin.utils.qb.QbDialogHolder
import com.quickblox.sample.chat.kotlin.utils.qb.QbUsersHolder
import com.quickblox.users.model.QBUser
import com.sa.apps.silk.R
import com.sa.apps.silk.databinding.FragmentSearchBinding
import com.sa.apps.silk.model.bean.People
import com.sa.apps.silk.model.bean.responses.GeneralResponse
import com.sa.apps.silk.model.bean.responses.SearchPeopleResponse
import com.sa.apps.silk.model.remote.ApiResponse
import com.sa.apps.silk.utils.DeviceUtil
import com.sa.apps.silk.utils.Dialogs
import com.sa.apps.silk.view.base.BaseFragment
import com.sa.apps.silk.view.home.chat.ChatActivity
import com.sa.apps.silk.view.home.profile.UpgradeActivity
import com.sa.apps.silk.view_model.SearchViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Searches people by text, a page at a time as the list is scrolled; rows open the profile or a
 * chat (subscribers only) or add the person to the favourites.
 */
class SearchFragment : BaseFragment(), PeopleListCallback {

    private lateinit var binding: FragmentSearchBinding
    private lateinit var adapter: PeopleAdapter
    /**
     * This is the same list instance the adapter shows, so adding to it or clearing it changes the
     * rows once notified.
     */
    private val arrUsersList = ArrayList<People>()
    private var pageNumber = 0
    /**
     * Starts true, so scrolling asks for no page until a reply has brought users; an empty page
     * sets it true again.
     */
    private var noMore = true
    /**
     * True from the request until its SUCCESS or ERROR reply.
     */
    private var isLoading = false
    /**
     * The person whose favourite request is pending; the reply handler marks it.
     */
    private var favPeople: People? = null
    private val searchViewModel: SearchViewModel by viewModel()

    override fun getLayoutId() = R.layout.fragment_search

    override fun onViewsInitialized(binding: ViewDataBinding, view: View) {
        this.binding = binding as FragmentSearchBinding
        // With isFav false the button reads favourite and is hidden for people already marked
        // favourite.
        adapter = PeopleAdapter(requireActivity(), arrUsersList, this, false)
        binding.rvSearch.layoutManager = LinearLayoutManager(requireActivity())
        binding.rvSearch.adapter = adapter
        binding.rvSearch.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                // The next page loads once the last row is fully visible.
                if (!isLoading && !noMore && layoutManager.findLastCompletelyVisibleItemPosition() == arrUsersList.size - 1) {
                    // Pages start at 0; for example, after pages 0 and 1 have loaded, the next
                    // scroll to the bottom asks for page 2.
                    pageNumber++
                    callSearchApi()
                }
            }
        })
        // Only the search action starts a query; other editor actions return false so the default
        // handling runs.
        binding.etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search()
                true
            } else false
        }
        searchViewModel.searchResponse.observe(this, searchResultObserver)
        searchViewModel.makeFavResponse.observe(this, makeFavObserver)
    }

    /**
     * A new query starts again from the first page.
     */
    private fun search() {
        DeviceUtil.hideKeyboard(binding.etSearch)
        arrUsersList.clear()
        // The adapter shows this same list, so the rows empty here before the first page arrives.
        adapter.notifyDataSetChanged()
        pageNumber = 0
        callSearchApi()
    }

    private fun callSearchApi() {
        // Set before the reply so further scroll events do not ask for the same page again.
        isLoading = true
        // The query is read from the text box for every page, so later pages use whatever text the
        // box holds at that moment.
        searchViewModel.executeGetSearchResult(binding.etSearch.text.toString().trim(), pageNumber)
    }

    private val searchResultObserver by lazy {
        Observer<ApiResponse<SearchPeopleResponse>> { handleSearchResultResponse(it) }
    }

    private fun handleSearchResultResponse(response: ApiResponse<SearchPeopleResponse>) {
        // The progress bar shows only while a reply is LOADING.
        binding.progress.visibility = if (response.status == ApiResponse.Status.LOADING) View.VISIBLE else View.GONE
        when (response.status) {
            ApiResponse.Status.LOADING -> isLoading = true
            ApiResponse.Status.SUCCESS -> {
                isLoading = false
                // The status is compared ignoring case, so "SUCCESS" counts; a null body or any
                // other status goes to the else branch.
                if (response.data?.status.equals("success", true)) {
                    val users = response.data?.users.orEmpty()
                    // An empty page ends the paging.
                    noMore = users.isEmpty()
                    // Pages accumulate; search() has already cleared the list before page 0.
                    arrUsersList.addAll(users)
                    adapter.notifyDataSetChanged()
                    // The empty message depends on the whole list, so an empty later page keeps
                    // the earlier rows and shows no message.
                    binding.tvNoResults.visibility = if (arrUsersList.isEmpty()) View.VISIBLE else View.GONE
                } else {
                    // A failed later page is asked for again on the next scroll to the bottom.
                    if (pageNumber > 0) pageNumber--
                    Dialogs.simple(mActivity, response.data?.message ?: getString(R.string.internal_server_error)).show()
                }
            }
            // Both failure paths clear isLoading; without that, the scroll check would never ask
            // for another page.
            ApiResponse.Status.ERROR -> {
                isLoading = false
                if (pageNumber > 0) pageNumber--
                Dialogs.simple(mActivity, response.error?.message ?: getString(R.string.internal_server_error)).show()
            }
        }
    }

    override fun onProfileClick(people: People, position: Int) {
        // Only the exact string "activated" opens the profile; any other value, null included,
        // shows the upgrade prompt.
        if (searchViewModel.getStatusSubscribe() == "activated") {
            PeopleDetailActivity.open(mActivity, people)
        } else {
            showUpgradeAlert()
        }
    }

    override fun onMessageClick(people: People, position: Int) {
        if (searchViewModel.getStatusSubscribe() == "activated") {
            openChat(people)
        } else {
            showUpgradeAlert()
        }
    }

    /**
     * In the search list this button adds the person to the favourites.
     */
    override fun onUnFav(people: People, position: Int) {
        // Remembered so that handleFavResponse can mark this person when the reply comes.
        favPeople = people
        searchViewModel.callUserFavApi(people)
    }

    private val makeFavObserver by lazy {
        Observer<ApiResponse<GeneralResponse>> { handleFavResponse(it) }
    }

    private fun handleFavResponse(response: ApiResponse<GeneralResponse>) {
        binding.progress.visibility = if (response.status == ApiResponse.Status.LOADING) View.VISIBLE else View.GONE
        // LOADING needs nothing beyond the progress bar set above.
        when (response.status) {
            ApiResponse.Status.SUCCESS -> if (response.data?.status.equals("success", true)) {
                // favPeople is the same object the adapter shows, so after this notify its row
                // hides the favourite button.
                favPeople?.isFavorite = true
                adapter.notifyDataSetChanged()
            } else {
                Dialogs.simple(mActivity, response.data?.message ?: getString(R.string.internal_server_error)).show()
            }
            ApiResponse.Status.ERROR ->
                Dialogs.simple(mActivity, response.error?.message ?: getString(R.string.internal_server_error)).show()
            else -> {}
        }
    }

    private fun showUpgradeAlert() {
        Dialogs.warnWithCancel(mActivity, getString(R.string.search_upgrade_message), object : Dialogs.OnUserCallback {
            override fun positive() {
                // Only the positive button leads anywhere; negative just closes the prompt.
                UpgradeActivity.open(requireActivity())
            }

            override fun negative() {}
        }, okBtnText = getString(R.string.search_upgrade_now)).show()
    }

    /**
     * Opens the private dialog with this person, creating it first when there is none.
     */
    private fun openChat(people: People) {
        val user = QBUser()
        // A person with no chatId gets id 0.
        user.id = people.chatId ?: 0
        user.fullName = people.username
        user.login = people.email
        // A private dialog that QbDialogHolder already holds for this user is opened without
        // creating a new one.
        val existingDialog = QbDialogHolder.getPrivateDialogWithUser(user)
        if (existingDialog != null) {
            // The photo passed along is the cached peer's website field, or an empty string when
            // that user is not cached.
            ChatActivity.startForResult(
                this, REQUEST_DIALOG_ID_FOR_UPDATE, existingDialog,
                QbUsersHolder.getUserById(existingDialog.recipientId)?.website ?: "", people
            )
            return
        }
        // The progress bar stays up until one of the two callbacks hides it.
        binding.progress.visibility = View.VISIBLE
        // The members are the current user and this person; the dialog is named by username, else
        // email, else an empty string.
        ChatHelper.createDialogWithSelectedUsers(arrayListOf(ChatHelper.getCurrentUser(), user),
            people.username ?: people.email ?: "",
            object : QBEntityCallback<QBChatDialog> {
                override fun onSuccess(dialog: QBChatDialog, args: Bundle?) {
                    binding.progress.visibility = View.GONE
                    // A new dialog uses the other startForResult form, passing true and no People.
                    ChatActivity.startForResult(
                        this@SearchFragment, REQUEST_DIALOG_ID_FOR_UPDATE, dialog, true,
                        QbUsersHolder.getUserById(dialog.recipientId)?.website ?: ""
                    )
                }

                override fun onError(error: QBResponseException) {
                    binding.progress.visibility = View.GONE
                    mActivity.showErrorSnackbar(R.string.dialogs_creation_error, error, null)
                }
            })
    }

    companion object {
        /**
         * Request code sent with both chat launches.
         */
        private const val REQUEST_DIALOG_ID_FOR_UPDATE = 165

        fun newInstance() = SearchFragment()
    }
}
