/*
 * Shows nearby people as a swipeable card stack, loads them page by page from the view model, and
 * turns each swipe into a dislike, like or favourite request. Swipes come from the card stack
 * library or from the buttons through swipeCard; onCardSwiped maps the direction to an action and
 * requests the next page when two cards remain. Nearby results flow through nearbyObserver into
 * handleNearByResponse, which appends to arrPeoples, the list the adapter also reads. A successful
 * like opens a private chat dialog with the liked user unless one is already held, sends a
 * notification message and joins the dialog in a background task. Becoming visible, or a settings
 * change, clears the stack and restarts from page 0.
 */
package com.sa.apps.silk.view.home.aroundme

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import com.quickblox.chat.QBChatService
import com.quickblox.chat.QBSystemMessagesManager
import com.quickblox.chat.model.QBChatDialog
import com.quickblox.chat.model.QBChatMessage
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.QBResponseException
import com.quickblox.sample.chat.kotlin.async.BaseAsyncTask
import com.quickblox.sample.chat.kotlin.managers.DialogsManager
import com.quickblox.sample.chat.kotlin.utils.chat.ChatHelper
import com.quickblox.sample.chat.kotlin.utils.qb.QbDialogHolder
import com.quickblox.users.model.QBUser
import com.sa.apps.silk.R
import com.sa.apps.silk.databinding.FragmentNearbyBinding
import com.sa.apps.silk.model.bean.People
import com.sa.apps.silk.model.bean.responses.GeneralResponse
import com.sa.apps.silk.model.bean.responses.SearchPeopleResponse
import com.sa.apps.silk.model.remote.ApiConstant
import com.sa.apps.silk.model.remote.ApiResponse
import com.sa.apps.silk.utils.Dialogs
import com.sa.apps.silk.view.base.BaseFragment
import com.sa.apps.silk.view.home.HomeActivity
import com.sa.apps.silk.view.home.profile.ProfileDetailsActivity
import com.sa.apps.silk.view.home.profile.SettingActivity
import com.sa.apps.silk.view_model.NearByViewModel
import com.yuyakaido.android.cardstackview.CardStackLayoutManager
import com.yuyakaido.android.cardstackview.CardStackListener
import com.yuyakaido.android.cardstackview.Direction
import com.yuyakaido.android.cardstackview.Duration
import com.yuyakaido.android.cardstackview.StackFrom
import com.yuyakaido.android.cardstackview.SwipeAnimationSetting
import com.yuyakaido.android.cardstackview.SwipeableMethod
import org.koin.androidx.viewmodel.ext.android.viewModel

class NearByFragment : BaseFragment(), CardStackListener {
    private lateinit var binding: FragmentNearbyBinding
    private val nearByViewModel: NearByViewModel by viewModel()

    /**
     * Set when a page comes back empty or shorter than the page size; while true, onCardSwiped
     * requests no further pages, and only resetAll clears it.
     */
    private var noMore: Boolean = false

    /**
     * Zero-based page index sent with the nearby request; only page 0 shows the progress dialog
     * and toggles the empty view while loading, so later pages load behind the visible cards.
     */
    private var pageNumber = 0

    /**
     * The adapter gets this same list instance, so it is only changed in place (addAll, clear) and
     * each change is followed by a notify call; assigning a new list would leave the adapter on
     * the old one.
     */
    private var arrPeoples = ArrayList<People>()
    /**
     * Lazy and built with activity!!, so it must first be touched once the fragment is attached;
     * initialize does that from onViewsInitialized.
     */
    private val manager by lazy {
        CardStackLayoutManager(activity!!, this)
    }
    private val adapter by lazy {
        CardStackAdapter(
            activity!!,
            this@NearByFragment,
            arrPeoples
        )
    }

    /**
     * Each observer is one lazily created instance, so the repeated observe calls after every
     * request pass the same observer with the same owner, which LiveData ignores instead of
     * registering it again.
     */
    private val nearbyObserver by lazy { Observer<ApiResponse<SearchPeopleResponse>> { handleNearByResponse(it) } }
    private val dislikeResponseObserver by lazy { Observer<ApiResponse<GeneralResponse>> { handleResponse(it, false) } }
    private val likeResponseObserver by lazy { Observer<ApiResponse<GeneralResponse>> { handleResponse(it, true) } }
    /**
     * Favourite results go through the non-like path, so like dislikes they only show and dismiss
     * the progress dialog.
     */
    private val makeFavResponseObserver by lazy { Observer<ApiResponse<GeneralResponse>> { handleResponse(it, false) } }
    /**
     * Nullable; createDialog skips the system message when it is null.
     */
    private val systemMessagesManager: QBSystemMessagesManager? by lazy { QBChatService.getInstance().systemMessagesManager }
    private val dialogsManager: DialogsManager by lazy { DialogsManager(mActivity) }

    companion object {
        @JvmStatic
        fun newInstance(): NearByFragment = NearByFragment()

        var TAG = "NearByFragment"
    }

    /**
     * Creates a chat dialog with the given users; on success it announces the dialog by system
     * message (any exception there is only printed), joins it in the background, then sends a like
     * notification from the current user into it.
     */
    private fun createDialog(selectedUsers: ArrayList<QBUser>, chatName: String) {
        ChatHelper.createDialogWithSelectedUsers(selectedUsers, chatName, object : QBEntityCallback<QBChatDialog> {
            override fun onSuccess(dialog: QBChatDialog, args: Bundle?) {
                Log.d(TAG, "Creating Dialog Successful")

                try {
                    if (systemMessagesManager != null) {
                        dialogsManager.sendSystemMessageAboutCreatingDialog(systemMessagesManager!!, dialog)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                val dialogs = ArrayList<QBChatDialog>()
                dialogs.add(dialog)
                DialogJoinerAsyncTask(dialogs, false).execute()

                val creator = ChatHelper.getCurrentUser()
                val chatMessage = QBChatMessage()

                // Name falls back from full name to login to email and can still end up null.
                var creatorName: String? = creator.fullName
                if (creatorName == null) {
                    creatorName = creator.login
                    if (creatorName == null) {
                        creatorName = creator.email
                    }
                }

                chatMessage.body = getString(R.string.message_like_user, creatorName)
                chatMessage.isSaveToHistory = true
                // dateSent is in seconds, so the millisecond clock is divided by 1000; for example
                // 5,250 ms becomes 5.
                chatMessage.dateSent = System.currentTimeMillis() / 1000
                chatMessage.isMarkable = true
                chatMessage.setSenderId(creator.id)
                chatMessage.setProperty("notification_type", "1")
                // The sender's own id is listed as delivered, so the message starts out delivered
                // for its creator.
                val deliveredIds = ArrayList<Int>()
                deliveredIds.add(creator.id)
                chatMessage.setDeliveredIds(deliveredIds)
                dialog.sendMessage(chatMessage)
            }

            override fun onError(error: QBResponseException) {
                mActivity.showErrorSnackbar(R.string.dialogs_creation_error, error, null)
            }
        })
    }

    /**
     * Works on a copy so the caller's list keeps both users, removes the current user, and is true
     * only when exactly one user is left and QbDialogHolder already holds a private dialog with
     * them; for example [me, liked] becomes [liked] and the holder is checked for liked.
     */
    private fun isPrivateDialogExist(allSelectedUsers: ArrayList<QBUser>): Boolean {
        val selectedUsers = ArrayList<QBUser>()
        selectedUsers.addAll(allSelectedUsers)
        selectedUsers.remove(ChatHelper.getCurrentUser())
        return selectedUsers.size == 1 && QbDialogHolder.hasPrivateDialogWithUser(selectedUsers[0])
    }


    /**
     * The response is forced non-null, so a null emission throws; only a successful like does more
     * than manage the progress dialog.
     */
    private fun handleResponse(response: ApiResponse<GeneralResponse>?, isLikeResponse: Boolean) {
        when (response!!.status) {
            ApiResponse.Status.LOADING -> {
                mActivity.progressDialog.show()
            }
            ApiResponse.Status.SUCCESS -> {
                mActivity.progressDialog.dismiss()
                if (isLikeResponse) {
                    // likedCardUser is the card of the latest like(), even when another card was
                    // swiped since. Name falls back from username to email to an empty string.
                    val chatName: String = likedCardUser?.username ?: likedCardUser?.email ?: ""
                    val selectedUsers = ArrayList<QBUser>()
                    val qbUser = QBUser()
                    // A liked card without chatId gives the chat user id 0.
                    qbUser.id = likedCardUser?.chatId ?: 0
                    qbUser.fullName = likedCardUser?.username
                    qbUser.login = likedCardUser?.email
                    selectedUsers.add(ChatHelper.getCurrentUser())
                    selectedUsers.add(qbUser)
                    // Skipping creation when a private dialog is held keeps repeated likes of the
                    // same person from opening more dialogs.
                    if (!isPrivateDialogExist(selectedUsers)) {
                        createDialog(selectedUsers, chatName)
                    }
                }

            }
            ApiResponse.Status.ERROR -> {
                mActivity.progressDialog.dismiss()
            }
        }
    }

    /**
     * Drives the empty view, the paging flags and the card list from each state of the nearby
     * request.
     */
    private fun handleNearByResponse(response: ApiResponse<SearchPeopleResponse>?) {

        when (response!!.status) {
            ApiResponse.Status.LOADING -> {
                if (pageNumber == 0) {
                    mActivity.progressDialog.show()
                    binding.llNoUsers.visibility = View.GONE
                }
            }
            ApiResponse.Status.SUCCESS -> {
                mActivity.progressDialog.dismiss()
                // Compared case-insensitively; when data is null the comparison is false, so the
                // else branch shows the generic error.
                if (response.data?.status.equals("success", true)) {
                    if (response.data!!.users.isNullOrEmpty()) {
                        // An empty first page shows the empty view, while an empty later page
                        // hides it; either way paging stops.
                        if (pageNumber == 0) {
                            binding.llNoUsers.visibility = View.VISIBLE
                        } else {
                            binding.llNoUsers.visibility = View.GONE
                        }
                        noMore = true
                    } else {
                        // Holds 0 when the stack was empty (first page or after resetAll), which
                        // takes the full-refresh branch; otherwise only the appended range is
                        // announced.
                        val startIndex = arrPeoples.size
                        arrPeoples.addAll(response.data!!.users!!)
                        if (startIndex == 0) {
                            binding.cardStackView.adapter?.notifyDataSetChanged()
                        } else {
                            binding.cardStackView.adapter?.notifyItemRangeInserted(
                                startIndex,
                                response.data!!.users!!.size
                            )
                        }
                        binding.llNoUsers.visibility = View.GONE
                        // a page shorter than the page size is the last one
                        noMore = response.data!!.users!!.size < ApiConstant.PAGINATION_CARD_PER_PAGE
                    }
                } else {
                    // A body whose status is not success shows its own message, or the generic
                    // server error when it has none.
                    val message = response.data?.message
                        ?: getString(R.string.internal_server_error)
                    Dialogs.simple(mActivity, message).show()
                }
            }
            ApiResponse.Status.ERROR -> {
                mActivity.progressDialog.dismiss()
                val message = response.error?.message
                    ?: getString(R.string.internal_server_error)
                Dialogs.simple(mActivity, message).show()
            }
        }
    }

    /**
     * Set by every swipe action to the card it acted on.
     */
    var removedCardUser: People? = null
    /**
     * Set only by like, and read later when the like result succeeds.
     */
    private var likedCardUser: People? = null
    /**
     * position indexes arrPeoples; the request is sent first and the result is observed after it.
     */
    fun dislike(position: Int) {
        removedCardUser = arrPeoples[position]
        nearByViewModel.callUserDislikeApi(removedCardUser!!)
        nearByViewModel.dislikeResponse.observe(this, dislikeResponseObserver)
    }

    fun like(position: Int) {
        removedCardUser = arrPeoples[position]
        likedCardUser = removedCardUser
        nearByViewModel.callUserLikeApi(removedCardUser!!)
        nearByViewModel.likeResponse.observe(this, likeResponseObserver)
    }

    fun makeFav(position: Int) {
        removedCardUser = arrPeoples[position]
        nearByViewModel.callUserFavApi(removedCardUser!!)
        nearByViewModel.makeFavResponse.observe(this, makeFavResponseObserver)
    }

    override fun onCardDragging(direction: Direction?, ratio: Float) {
    }

    /**
     * The handlers act on topPosition - 1 as the swiped card: after swiping the first of ten cards
     * topPosition is 1, so index 0 is acted on.
     */
    override fun onCardSwiped(direction: Direction?) {
        if (direction == Direction.Left) {
            dislike(manager.topPosition - 1)
        } else if (direction == Direction.Right) {
            like(manager.topPosition - 1)
        } else if (direction == Direction.Top) {
            // Top and Bottom swipes both mark the card as favourite.
            makeFav(manager.topPosition - 1)
        } else if (direction == Direction.Bottom) {
            makeFav(manager.topPosition - 1)
        }
        // load the next page when two cards are left
        if (manager.topPosition == adapter.itemCount - 2) {
            if (!noMore) {
                ++pageNumber
                callGetNearByUsersAPI()
            }
        } else if (manager.topPosition == adapter.itemCount) {
            binding.llNoUsers.visibility = View.VISIBLE
        }
    }

    override fun onCardRewound() {
    }

    override fun onCardCanceled() {
    }

    override fun onCardAppeared(view: View?, position: Int) {
    }

    override fun onCardDisappeared(view: View?, position: Int) {
    }


    private val settingChangedObserver by lazy {
        Observer<Boolean> { settingChanged() }
    }

    /**
     * A settings change discards the current stack and reloads from page 0.
     */
    private fun settingChanged() {
        resetAll()
        callGetNearByUsersAPI()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_nearby
    }

    /**
     * Keeps the binding for later use, wires the header buttons, starts observing settings changes
     * and then sets up the card stack.
     */
    override fun onViewsInitialized(binding: ViewDataBinding, view: View) {
        this.binding = binding as FragmentNearbyBinding

        binding.btnProfile.setOnClickListener {
            goToProfile()
        }

        binding.btnSetting.setOnClickListener {
            ProfileDetailsActivity.open(
                activity!!,
                nearByViewModel.userRepo.geLoggedInUser()!!,
                true,
                null
            )
        }

        nearByViewModel.settingChangedLiveData.observe(this, settingChangedObserver)

        initialize()
    }

    /**
     * Shows three stacked cards, lets a card be swiped in any direction by drag or by code once it
     * passes 30% of the swipe distance, and turns off change animations so notify calls do not
     * make the cards flash.
     */
    private fun initialize() {
        manager.setStackFrom(StackFrom.None)
        manager.setVisibleCount(3)
        manager.setTranslationInterval(8.0f)
        manager.setScaleInterval(0.95f)
        manager.setSwipeThreshold(0.3f)
        manager.setMaxDegree(20.0f)
        manager.setDirections(Direction.FREEDOM)
        manager.setCanScrollHorizontal(true)
        manager.setCanScrollVertical(true)
        manager.setSwipeableMethod(SwipeableMethod.AutomaticAndManual)
        manager.setOverlayInterpolator(LinearInterpolator())
        binding.cardStackView.layoutManager = manager
        binding.cardStackView.adapter = adapter
        val itemAnimator = binding.cardStackView.itemAnimator
        if (itemAnimator is DefaultItemAnimator) {
            itemAnimator.supportsChangeAnimations = false
        }

        binding.like.setOnClickListener {
            swipeCard(Direction.Right)
        }
        binding.fav.setOnClickListener {
            swipeCard(Direction.Top)
        }
        binding.dislike.setOnClickListener {
            swipeCard(Direction.Left)
        }

        binding.ivSetting.setOnClickListener {
            SettingActivity.open(activity!!)
        }
    }

    /**
     * Does nothing when no card is left; a button-driven swipe ends in onCardSwiped exactly like a
     * dragged one.
     */
    private fun swipeCard(direction: Direction) {
        if (arrPeoples.isNotEmpty() && manager.topPosition < adapter.itemCount) {
            val setting = SwipeAnimationSetting.Builder()
                .setDirection(direction)
                .setDuration(Duration.Normal.duration)
                .setInterpolator(AccelerateInterpolator())
                .build()

            manager.setSwipeAnimationSetting(setting)
            binding.cardStackView.swipe()
        }
    }

    private fun goToProfile() {
        (activity as HomeActivity).binding.pager.setCurrentItem(4)
    }

    /**
     * Each time the page becomes visible the tab layout is hidden and the stack is reset and
     * reloaded, and leaving the page shows the tab layout again; the activity checks skip this
     * when the hint arrives while there is no activity.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isVisibleToUser) {
            if (activity != null) {
                (activity as HomeActivity).binding.tabLayout.visibility = View.GONE
                resetAll()
                callGetNearByUsersAPI()
            }
        } else {
            if (activity != null) {
                (activity as HomeActivity).binding.tabLayout.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Shows the empty view until a first page arrives; the page 0 LOADING state hides it again.
     */
    private fun resetAll() {
        pageNumber = 0
        noMore = false
        arrPeoples.clear()
        adapter.notifyDataSetChanged()
        binding.llNoUsers.visibility = View.VISIBLE
    }

    /**
     * Each call sends the request for the current pageNumber and then attaches the observer that
     * handles its states.
     */
    private fun callGetNearByUsersAPI() {
        nearByViewModel.executeGetNearByResult(pageNumber)
        nearByViewModel.nearByPeopleResponse.observe(this, nearbyObserver)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Joins the given dialogs in the background and, once that finishes, adds them to
     * QbDialogHolder, first clearing the holder only when clearDialogHolder is true (false for the
     * call in this file); failures are only logged.
     */
    private class DialogJoinerAsyncTask(private val dialogs: ArrayList<QBChatDialog>, private val clearDialogHolder: Boolean) : BaseAsyncTask<Void, Void, Void>() {

        @Throws(Exception::class)
        override fun performInBackground(vararg params: Void): Void? {
            ChatHelper.join(dialogs)
            return null
        }

        override fun onResult(result: Void?) {
            if (clearDialogHolder) {
                QbDialogHolder.clear()
            }

            QbDialogHolder.addDialogs(dialogs)
        }

        override fun onException(e: Exception) {
            super.onException(e)
            Log.d("Dialog Joiner Task", "Error: $e")
        }
    }

}
