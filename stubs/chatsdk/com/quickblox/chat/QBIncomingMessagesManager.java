// Stand-in for the chat SDK, written for this app.
package com.quickblox.chat;

import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.core.server.Store;

/** Receives the messages of every dialog the logged-in chat user occupies. */
public class QBIncomingMessagesManager {
    QBIncomingMessagesManager() {
    }

    public void addDialogMessageListener(QBChatDialogMessageListener listener) {
        Store.incomingListeners.add(listener);
    }

    public void removeDialogMessageListrener(QBChatDialogMessageListener listener) {
        Store.incomingListeners.remove(listener);
    }
}
