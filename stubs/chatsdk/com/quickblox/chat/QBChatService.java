// Stand-in for the chat SDK, written for this app.
package com.quickblox.chat;

import android.os.Bundle;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.server.Performer;
import com.quickblox.core.server.Store;
import com.quickblox.users.model.QBUser;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.jivesoftware.smack.ConnectionListener;

/** The chat connection of the process: one logged-in chat user at a time. */
public class QBChatService {
    private static final QBChatService INSTANCE = new QBChatService();
    private final QBSystemMessagesManager systemMessagesManager = new QBSystemMessagesManager();
    private final QBIncomingMessagesManager incomingMessagesManager = new QBIncomingMessagesManager();
    private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();

    private QBChatService() {
    }

    public static QBChatService getInstance() {
        return INSTANCE;
    }

    /** Replies come at once in the process, so there is no timeout to apply. */
    public static void setDefaultPacketReplyTimeout(int millis) {
    }

    /** Checks the password against the user store: 401 on failure. */
    public void login(QBUser user, QBEntityCallback<Void> callback) {
        ((Performer<Void>) () -> {
            Store.chatLogin(user);
            return null;
        }).performAsync(callback);
    }

    public boolean isLoggedIn() {
        return Store.chatUser() != null;
    }

    public void logout(QBEntityCallback<Void> callback) {
        Store.chatLogout();
        for (ConnectionListener l : connectionListeners) Store.post(l::connectionClosed);
        if (callback != null) Store.post(() -> callback.onSuccess(null, new Bundle()));
    }

    /** The logged-in chat user, or null. */
    public QBUser getUser() {
        return Store.chatUser();
    }

    public QBSystemMessagesManager getSystemMessagesManager() {
        return isLoggedIn() ? systemMessagesManager : null;
    }

    public QBIncomingMessagesManager getIncomingMessagesManager() {
        return isLoggedIn() ? incomingMessagesManager : null;
    }

    public void addConnectionListener(ConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }
}
