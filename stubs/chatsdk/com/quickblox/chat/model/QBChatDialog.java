// Stand-in for the chat SDK, written for this app.
package com.quickblox.chat.model;

import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.Performer;
import com.quickblox.core.server.Store;
import java.io.Serializable;
import java.util.List;

/**
 * A dialog. Creator, last message, unread count, joined state and listeners are read from the
 * in-process store by dialogId, so any copy of a dialog sees them.
 */
public class QBChatDialog implements Serializable {
    private String dialogId;
    private String name;
    private QBDialogType type;
    private String photo;
    private List<Integer> occupantsIds;

    public String getDialogId() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public QBDialogType getType() {
        return type;
    }

    public void setType(QBDialogType type) {
        this.type = type;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public List<Integer> getOccupantsIds() {
        return occupantsIds;
    }

    public void setOccupantsIds(List<Integer> occupantsIds) {
        this.occupantsIds = occupantsIds;
    }

    /** Private dialog: the occupant who is not the logged-in user; otherwise -1. */
    public Integer getRecipientId() {
        Integer self = Store.self();
        if (type == QBDialogType.PRIVATE && occupantsIds != null) {
            for (Integer id : occupantsIds) {
                if (!id.equals(self)) return id;
            }
        }
        return -1;
    }

    public String getLastMessage() {
        QBChatMessage last = Store.last(dialogId);
        return last == null ? null : last.getBody();
    }

    public long getLastMessageDateSent() {
        QBChatMessage last = Store.last(dialogId);
        return last == null ? 0 : last.getDateSent();
    }

    /** Messages from others in the history that the logged-in user has not fetched yet. */
    public Integer getUnreadMessageCount() {
        return Store.unread(dialogId);
    }

    public void join() throws QBResponseException {
        Store.join(dialogId);
    }

    public boolean isJoined() {
        return Store.isJoined(dialogId);
    }

    public void sendMessage(QBChatMessage message) throws QBResponseException {
        Store.send(dialogId, message);
    }

    public void sendMessage(QBChatMessage message, QBEntityCallback<Void> callback) {
        ((Performer<Void>) () -> {
            Store.send(dialogId, message);
            return null;
        }).performAsync(callback);
    }

    public void addMessageListener(QBChatDialogMessageListener listener) {
        Store.listen(dialogId, listener, true);
    }

    public void removeMessageListener(QBChatDialogMessageListener listener) {
        Store.listen(dialogId, listener, false);
    }
}
