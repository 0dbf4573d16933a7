package com.quickblox.sample.chat.kotlin.utils.qb

import com.quickblox.chat.exception.QBChatException
import com.quickblox.chat.listeners.QBChatDialogMessageListener
import com.quickblox.chat.model.QBChatMessage

/** A dialog message listener doing nothing; subclasses override what they need. */
open class QbChatDialogMessageListenerImpl : QBChatDialogMessageListener {

    override fun processMessage(dialogId: String, qbChatMessage: QBChatMessage, senderId: Int?) {}

    override fun processError(dialogId: String, e: QBChatException, qbChatMessage: QBChatMessage, senderId: Int?) {}
}
