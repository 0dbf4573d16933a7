// Stand-in for the chat SDK, written for this app.
package com.quickblox.chat;

import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.chat.request.QBMessageGetBuilder;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.core.server.Performer;
import com.quickblox.core.server.Store;
import java.util.ArrayList;

/** Dialog requests, made as the session user. */
public final class QBRestChatService {
    private QBRestChatService() {
    }

    /** A private dialog between two users who already have one returns that one. */
    public static Performer<QBChatDialog> createChatDialog(QBChatDialog dialog) {
        return () -> Store.createDialog(dialog);
    }

    /** type null: every type. */
    public static Performer<ArrayList<QBChatDialog>> getChatDialogs(QBDialogType type, QBRequestGetBuilder builder) {
        return () -> Store.dialogs(type, builder);
    }

    public static Performer<QBChatDialog> getChatDialogById(String dialogId) {
        return () -> Store.dialog(dialogId);
    }

    public static Performer<Void> deleteDialog(String dialogId, boolean forceDelete) {
        return () -> {
            Store.deleteDialog(dialogId, forceDelete);
            return null;
        };
    }

    public static Performer<ArrayList<QBChatMessage>> getDialogMessages(QBChatDialog dialog, QBMessageGetBuilder builder) {
        return () -> Store.messages(dialog.getDialogId(), builder);
    }
}
