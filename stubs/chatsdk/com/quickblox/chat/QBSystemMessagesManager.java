// Stand-in for the chat SDK, written for this app.
package com.quickblox.chat;

import com.quickblox.chat.listeners.QBSystemMessageListener;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.Store;

/** System messages: sent to a recipientId, received by the listeners of the logged-in chat user. */
public class QBSystemMessagesManager {
    QBSystemMessagesManager() {
    }

    public void sendSystemMessage(QBChatMessage message) throws QBResponseException {
        Store.sendSystem(message);
    }

    public void addSystemMessageListener(QBSystemMessageListener listener) {
        Store.systemListeners.add(listener);
    }

    public void removeSystemMessageListener(QBSystemMessageListener listener) {
        Store.systemListeners.remove(listener);
    }
}
