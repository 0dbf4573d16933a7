/*
 * Covers the chat side after sign-in: the dialog list on the second home page, the conversation
 * screen, push handling in the background and the subscription watcher job. Peers are created on
 * the backend with account() and signed up separately on QuickBlox. A private dialog with the peer
 * is then created and seeded with one saved message. chatListWithPeer switches the pager to the
 * chat page and waits for exactly one row, and texts() flattens the text of every row view the
 * adapter builds.
 */
package com.sa.apps.silk

import android.app.NotificationManager
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.content.ComponentName
import android.content.Context
import android.widget.ListView
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import com.quickblox.chat.QBRestChatService
import com.quickblox.chat.model.QBChatDialog
import com.quickblox.chat.model.QBChatMessage
import com.quickblox.chat.model.QBDialogType
import com.quickblox.chat.request.QBMessageGetBuilder
import com.quickblox.sample.chat.kotlin.services.LoginService
import com.quickblox.users.QBUsers
import com.quickblox.users.model.QBUser
import com.sa.apps.silk.qb.PushListenerService
import com.sa.apps.silk.service.SubscriptionWatcher
import com.sa.apps.silk.view.home.chat.ChatActivity
import com.sa.apps.silk.view.home.search.PeopleDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

class ChatJobsTest : AppTest() {

    /** A peer known to the backend and to the chat service, with a private dialog opened by the signed-in user. */
    private fun dialogWithPeer(): Pair<Account, QBChatDialog> {
        val peer = account()
        // The peer needs its own chat account, with its email as login, because its id is both the
        // dialog's occupant and the sender of the seed message.
        val chatPeer = QBUsers.signUp(QBUser(peer.email, "quickblox").apply { fullName = peer.username }).perform()
        val dialog = QBRestChatService.createChatDialog(QBChatDialog().apply {
            type = QBDialogType.PRIVATE
            occupantsIds = listOf(chatPeer.id)
        }).perform()
        // isSaveToHistory puts the message in the dialog history, which the conversation test
        // expects to find on screen.
        dialog.sendMessage(QBChatMessage().apply { body = "hello from ${peer.username}"; senderId = chatPeer.id; isSaveToHistory = true })
        return peer to dialog
    }

    /** Signs in, opens a dialog with a peer and shows it on the chat page. */
    private fun chatListWithPeer(): Triple<Account, QBChatDialog, ListView> {
        val home = signIn(account())
        val (peer, dialog) = dialogWithPeer()
        // Index 1 is the chat page; the dialog list is read only after switching to it.
        home.binding.pager.currentItem = 1
        val list = home.findViewById<ListView>(R.id.listDialogsChats)
        // Waits for exactly one row, so the freshly signed-in account must have no other dialogs.
        waitFor("the dialog in the list") { list.adapter.count == 1 }
        return Triple(peer, dialog, list)
    }

    @Test
    fun chatListShowsDialogsAndLiveUpdates() {
        val (peer, dialog, list) = chatListWithPeer()
        assertTrue(texts(list).contains(peer.username))

        // senderId is the dialog's recipient, so the message comes from the peer; the row must
        // pick it up without reopening the page.
        dialog.sendMessage(QBChatMessage().apply { body = "are you there?"; senderId = dialog.recipientId; isSaveToHistory = true })
        waitFor("the new message in the row") { texts(list).contains("are you there?") }
    }

    @Test
    fun conversationShowsHistorySendsAndOpensThePeer() {
        val (peer, dialog, list) = chatListWithPeer()
        // Builds the first row's view through the adapter and clicks it, which opens the
        // conversation.
        list.adapter.getView(0, null, list).performClick()
        val chat = follow(ChatActivity::class.java)
        val messages = chat.findViewById<ListView>(R.id.listMessages)
        waitFor("the history") { texts(messages).contains("hello from ${peer.username}") }

        chat.findViewById<TextView>(R.id.etMessage).text = "hi there"
        chat.findViewById<android.view.View>(R.id.btnSend).performClick()
        waitFor("the sent message") { texts(messages).contains("hi there") }
        // Reads the history back from the chat service, so the check covers the sent message
        // itself and not just its row on screen.
        val history = QBRestChatService.getDialogMessages(dialog, QBMessageGetBuilder()).perform()
        assertEquals("hi there", history.last().body)

        // Calls the click handler directly with the name view, as a tap on it would.
        chat.onOpenProfile(chat.findViewById(R.id.tvName))
        val profile = follow(PeopleDetailActivity::class.java)
        assertTrue(texts(profile.window.decorView).any { it.contains(peer.username) })

        chat.finish()
        // Finishing the conversation returns its dialog id in the result intent.
        assertEquals(dialog.dialogId, shadowOf(chat).resultIntent.getStringExtra("dialogId"))
    }

    @Test
    fun pushInBackgroundNotifiesAndRestartsChatLogin() {
        signIn(account())
        // With the app in the background, one push must post exactly one notification and start
        // the chat login service again.
        toBackground()
        val service = Robolectric.buildService(PushListenerService::class.java).create().get()
        service.onMessageReceived(RemoteMessage("sender", mapOf("message" to "new message")))
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertEquals(1, notifications.size)
        assertEquals(LoginService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun subscriptionWatcherStoresTheBackendStatus() {
        val a = account()
        // Stores activated first so the job's effect is visible: it must replace it with
        // inactivated, the status the backend holds for this account.
        prefs.edit().putString("token", a.token).putString("status_subscriber", "activated").commit()
        val watcher = Robolectric.buildService(SubscriptionWatcher::class.java).create().get()
        // JobParameters has no public constructor, so an empty instance is built by reflection.
        val params = ReflectionHelpers.callConstructor(JobParameters::class.java)
        watcher.onStartJob(params)
        // The job's result lands later, so the test waits for the stored value instead of reading
        // it at once.
        waitFor("the stored status", 20000) { prefs.getString("status_subscriber", "") == "inactivated" }
        val pending = (app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as android.app.job.JobScheduler).allPendingJobs
        // After running, a pending job for the watcher must exist that needs an unmetered network.
        assertTrue(pending.any { it.service == ComponentName(app, SubscriptionWatcher::class.java) && it.networkType == JobInfo.NETWORK_TYPE_UNMETERED })
    }

    /** The texts of every row of [list]'s adapter. */
    private fun texts(list: ListView) = (0 until list.adapter.count).flatMap { texts(list.adapter.getView(it, null, list)) }
}
