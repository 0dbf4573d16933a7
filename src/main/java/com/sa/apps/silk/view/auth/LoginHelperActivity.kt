/*
 * Finishes sign-in on the chat side once the app's own login API has answered. handleLoginResponse
 * builds a QBUser from the returned profile and records subscription state, then signIn logs into
 * QuickBlox, signing up on a 401 or syncing the full name first. loginToChat connects to chat and
 * starts three chains at once: FCM push subscription plus a backend chat-id update that opens
 * home, the login service, and removal of every existing dialog. The view model's isSilentLogin
 * flag decides throughout whether progress is shown and which error dialog appears.
 */
package com.sa.apps.silk.view.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.Log

import androidx.lifecycle.Observer

import com.google.firebase.messaging.FirebaseMessaging
import com.quickblox.chat.QBRestChatService
import com.quickblox.chat.model.QBChatDialog
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.QBResponseException
import com.quickblox.core.request.QBRequestGetBuilder
import com.quickblox.messages.QBPushNotifications
import com.quickblox.messages.model.QBEnvironment
import com.quickblox.messages.model.QBNotificationChannel
import com.quickblox.messages.model.QBSubscription
import com.quickblox.sample.chat.kotlin.async.BaseAsyncTask
import com.quickblox.sample.chat.kotlin.services.LoginService
import com.quickblox.sample.chat.kotlin.utils.SharedPrefsHelper
import com.quickblox.sample.chat.kotlin.utils.shortToast
import com.quickblox.sample.chat.kotlin.utils.chat.ChatHelper
import com.quickblox.sample.chat.kotlin.utils.qb.QbDialogHolder
import com.quickblox.users.QBUsers
import com.quickblox.users.model.QBUser
import com.sa.apps.silk.R
import com.sa.apps.silk.USER_DEFAULT_PASSWORD
import com.sa.apps.silk.model.bean.responses.GeneralResponse
import com.sa.apps.silk.model.bean.responses.LoginResponse
import com.sa.apps.silk.model.local.preference.PreferenceHelper
import com.sa.apps.silk.model.remote.ApiResponse
import com.sa.apps.silk.model.remote.ApiResponse.Status
import com.sa.apps.silk.utils.Dialogs
import com.sa.apps.silk.view.base.BaseActivity
import com.sa.apps.silk.view.home.HomeActivity
import com.sa.apps.silk.view_model.AuthViewModel

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * HTTP status that signIn treats as a missing chat account, switching to signUp instead of showing
 * an error.
 */
private const val UNAUTHORIZED = 401

abstract class LoginHelperActivity : BaseActivity() {
    /**
     * Koin-provided view model; isSilentLogin and saveChatIdResponse from it steer the whole flow
     * below.
     */
    protected val authViewModel: AuthViewModel by viewModel()

    /**
     * Tries the REST login; on success the server's full name is compared with the profile
     * username, so a renamed user is updated before connecting to chat.
     */
    private fun signIn(user: QBUser) {
        if (!authViewModel.isSilentLogin) progressDialog.show()
        val callback = object : QBEntityCallback<QBUser> {
            override fun onSuccess(userFromRest: QBUser, bundle: Bundle?) {
                if (userFromRest.fullName == user.fullName) {
                    loginToChat(user)
                } else {
                    // Cleared so updateUser sends no password change; loginToChat puts
                    // USER_DEFAULT_PASSWORD back before connecting.
                    user.password = null
                    updateUser(user)
                }
            }

            override fun onError(e: QBResponseException) {
                // A 401 triggers account creation; signUp then calls signIn again with the same
                // user.
                if (e.httpStatusCode == UNAUTHORIZED) {
                    signUp(user)
                } else {
                    progressDialog.dismiss()
                    showErrorDialog(getString(R.string.login_chat_login_error))
                }
            }
        }
        ChatHelper.login(user, callback)
    }

    /**
     * Continues with the local user object, not the returned qbUser, so the password set in
     * loginToChat applies to it.
     */
    internal fun updateUser(user: QBUser) {
        ChatHelper.updateUser(user, object : QBEntityCallback<QBUser> {
            override fun onSuccess(qbUser: QBUser, bundle: Bundle?) {
                loginToChat(user)
            }

            override fun onError(e: QBResponseException) {
                progressDialog.dismiss()
                showErrorDialog(getString(R.string.login_chat_login_error))
            }
        })
    }

    internal fun loginToChat(user: QBUser) {
        // Set here because signIn may have nulled it for updateUser, and the chat connection needs
        // it.
        user.password = USER_DEFAULT_PASSWORD
        ChatHelper.loginToChat(user, object : QBEntityCallback<Void> {

            override fun onSuccess(void: Void?, bundle: Bundle?) {
                // The three calls after saving start independent async chains; only
                // callUpdateChatId leads to the home screen, via handleChatIdResponse.
                SharedPrefsHelper.saveQbUser(user)
                callUpdateChatId(user)
                startLoginService(user)
                deleteAllExistingChat()
                // Dismissed at once, though handleChatIdResponse may show it again on LOADING
                // unless the login is silent.
                progressDialog.dismiss()
            }

            override fun onError(e: QBResponseException) {
                e.printStackTrace()
                progressDialog.dismiss()
                showErrorDialog(getString(R.string.login_chat_login_error))
            }
        })
    }

    /**
     * Loads every dialog, joins it, then deletes each one through leaveChat.
     */
    internal fun deleteAllExistingChat() {
        loadDialogsFromQb(true)
    }

    /**
     * Built once with default parameters and reused on every load.
     */
    private val requestBuilder: QBRequestGetBuilder by lazy { QBRequestGetBuilder() }

    private fun loadDialogsFromQb(
            clearDialogHolder: Boolean
    ) {
        ChatHelper.getDialogs(requestBuilder,
                object : QBEntityCallback<ArrayList<QBChatDialog>> {
                    override fun onSuccess(dialogs: ArrayList<QBChatDialog>, bundle: Bundle?) {
                        // Joining runs on a background thread via the task; the holder is filled
                        // and the dialogs are deleted only in onResult.
                        DialogJoinerAsyncTask(dialogs, clearDialogHolder).execute()
                    }

                    override fun onError(e: QBResponseException) {

                    }
                })
    }

    inner class DialogJoinerAsyncTask(
            private val dialogs: ArrayList<QBChatDialog>,
            private val clearDialogHolder: Boolean
    ) :
            BaseAsyncTask<Void, Void, Void>() {
        override fun performInBackground(vararg params: Void?): Void? {
            ChatHelper.join(dialogs)
            return null
        }

        override fun onResult(result: Void?) {
            // deleteAllExistingChat always passes true, so the holder holds only the dialogs just
            // fetched.
            if (clearDialogHolder) {
                QbDialogHolder.clear()
            }
            QbDialogHolder.addDialogs(dialogs)
            // Iterates a snapshot because each successful leaveChat removes its dialog from
            // QbDialogHolder.dialogsMap.
            for (dialog in ArrayList(QbDialogHolder.dialogsMap.values)) {
                leaveChat(dialog)
            }
        }

        override fun onException(e: Exception) {
            super.onException(e)
            Log.d("Dialog Joiner Task", "Error: $e")
            shortToast("Error: ${e.message}")

        }
    }

    private fun leaveChat(qbChatDialog: QBChatDialog) {
        // The false flag leaves forced deletion off; the holder entry is removed only once the
        // server confirms.
        QBRestChatService.deleteDialog(qbChatDialog.dialogId, false).performAsync(object :
                QBEntityCallback<Void?> {
            override fun onSuccess(result: Void?, bundle: Bundle?) {
                QbDialogHolder.deleteDialog(qbChatDialog)
            }

            override fun onError(e: QBResponseException) {

            }
        })
    }

    internal fun startLoginService(qbUser: QBUser) {
        val serviceIntent = Intent(this, LoginService::class.java)
        // Request code under which the login service reports its result
        val pendingIntent = createPendingResult(
                1002, serviceIntent, 0)
        // The service reports back through pendingIntent, so the result arrives in
        // onActivityResult of this activity under code 1002.
        LoginService.start(this, qbUser, pendingIntent)
    }

    /**
     * Registers this device, keyed by ANDROID_ID, under the GCM channel in the development
     * environment with the FCM token.
     */
    private fun subscribeToPushNotifications(fcmToken: String, user: QBUser) {
        val subscription = QBSubscription(QBNotificationChannel.GCM)
        subscription.environment = QBEnvironment.DEVELOPMENT
        val deviceId = Settings.Secure.getString(
                contentResolver,
                Settings.Secure.ANDROID_ID
        )
        subscription.deviceUdid = deviceId
        subscription.registrationID = fcmToken
        Log.d("PushListenerService", "FCM SEND TOKEN $fcmToken")

        QBPushNotifications.createSubscription(subscription).performAsync(object : QBEntityCallback<ArrayList<QBSubscription>?> {
            override fun onSuccess(subscriptions: ArrayList<QBSubscription>?, bundle: Bundle?) {
                Log.d("PushListenerService", "Subscribed Successfully Push")
                // Success and failure both continue to the backend update, so a failed push
                // subscription does not stop login.
                callUpdateChatIdApi(user, fcmToken)
            }

            override fun onError(e: QBResponseException?) {
                Log.e("PushListenerService", "Subscribed Error Push")
                e?.printStackTrace()
                callUpdateChatIdApi(user, fcmToken)
            }
        })
    }

    /**
     * Sends the QuickBlox user id as an Int plus the token; observing after the call still works,
     * since LiveData hands its current value to a newly active observer.
     */
    private fun callUpdateChatIdApi(user: QBUser, fcmToken: String) {
        authViewModel.callUpdateChatId(user.id.toInt(), fcmToken)
        authViewModel.saveChatIdResponse.observe(this, saveChatIdObserver)
    }

    /**
     * A failed token fetch still calls the backend with an empty token, so login reaches
     * handleChatIdResponse either way.
     */
    internal fun callUpdateChatId(user: QBUser) {
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener { task ->
                if (task.isSuccessful && task.result != null) {
                    val token = task.result ?: ""
                    subscribeToPushNotifications(token, user)
                    Log.d("FIRE_BASE_TOKEN", token)
                } else {
                    Log.e("FIRE_BASE", "getInstanceId failed", task.exception)
                    callUpdateChatIdApi(user, "")
                }
            }
    }

    /**
     * Lazy, so the same Observer instance is reused on every observe call.
     */
    protected val saveChatIdObserver: Observer<ApiResponse<GeneralResponse>> by lazy {
        Observer(::handleChatIdResponse)
    }

    /**
     * Only a status of "success", compared ignoring case, opens home; any other status shows the
     * server message.
     */
    private fun handleChatIdResponse(response: ApiResponse<GeneralResponse>) {
        when (response.status) {
            Status.LOADING -> {
                if (!authViewModel.isSilentLogin) progressDialog.show()
            }

            Status.SUCCESS -> {
                progressDialog.dismiss()

                if (response.data?.status.equals("success", true)) {
                    openHome()
                } else {
                    // A null message falls back to the internal server error string inside
                    // showErrorDialog.
                    showErrorDialog(response.data?.message)
                }
            }

            Status.ERROR -> {
                progressDialog.dismiss()
                showErrorDialog(response.error?.message)
            }
        }
    }

    /**
     * In normal mode only a simple dialog appears; in silent mode a warning dialog is shown whose
     * OK opens LoginActivity.
     */
    internal fun showErrorDialog(message: String?) {
        if (!authViewModel.isSilentLogin) {
            Dialogs.simple(this, message ?: getString(R.string.internal_server_error)).show()
        } else {
            Dialogs.warn(
                this,
                message ?: getString(R.string.internal_server_error),
                object : Dialogs.OnUserInformedCallback {
                    override fun ok() {
                        LoginActivity.open(this@LoginHelperActivity)
                    }

                }).show()
        }
    }

    private fun openHome() {
        HomeActivity.open(this)
    }

    internal fun signUp(user: QBUser) {
        // The stored QuickBlox user is removed before the account is created, so nothing stale
        // stays saved if sign-up fails.
        SharedPrefsHelper.removeQbUser()
        QBUsers.signUp(user).performAsync(object : QBEntityCallback<QBUser?> {
            override fun onSuccess(qbUser: QBUser?, bundle: Bundle?) {
                progressDialog.dismiss()
                // signIn shows the progress dialog again unless the login is silent.
                signIn(user)
            }

            override fun onError(exception: QBResponseException) {
                progressDialog.dismiss()
                showErrorDialog(getString(R.string.login_sign_up_error))
            }
        })
    }

    /**
     * Exposed to subclasses to observe login results; lazy so a single instance is shared.
     */
    protected val loginResponseObserver: Observer<ApiResponse<LoginResponse>> by lazy {
        Observer(
            ::handleLoginResponse
        )
    }

    private fun handleLoginResponse(response: ApiResponse<LoginResponse>) {
        when (response.status) {
            Status.LOADING -> {
                if (!authViewModel.isSilentLogin) progressDialog.show()
            }

            Status.SUCCESS -> {
                progressDialog.dismiss()

                if (response.data?.status.equals("success", true)) {
                    val user = QBUser()
                    // Non-null assertions: a "success" response lacking a profile or email throws
                    // a NullPointerException here.
                    user.login = response.data!!.getProfile()!!.email!!
                    // This username is what signIn compares against the server's full name.
                    user.fullName = response.data!!.getProfile()!!.username
                    user.password = USER_DEFAULT_PASSWORD
                    // Subscriber state is kept under "status_subscriber" in the private
                    // "sa_app_prefs" file: "activated" when activeSubscription is present,
                    // otherwise "inactivated".
                    val preferences =
                        application.getSharedPreferences("sa_app_prefs", Context.MODE_PRIVATE)
                    val preferenceHelper = PreferenceHelper(preferences)

                    if (response.data?.getProfile()?.activeSubscription != null) {
                        preferenceHelper.set("status_subscriber", "activated")
                    } else {
                        preferenceHelper.set("status_subscriber", "inactivated")
                    }
                    // Password is already USER_DEFAULT_PASSWORD, matching what sign-up and chat
                    // login use.
                    signIn(user)
                } else {

                    showErrorDialog(response.data?.message)
                }
            }

            Status.ERROR -> {
                progressDialog.dismiss()
                showErrorDialog(response.error?.message)
            }
        }
    }
}
