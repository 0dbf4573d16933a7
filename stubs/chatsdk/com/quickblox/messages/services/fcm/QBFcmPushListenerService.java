// Stand-in for the chat SDK, written for this app.
package com.quickblox.messages.services.fcm;

import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import java.util.Map;

/** Hands each push to sendPushMessage, with the "message" entry of its data. */
public class QBFcmPushListenerService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        sendPushMessage(data, remoteMessage.getFrom(), data.get("message"));
    }

    /** Tells the app's local receivers of "new-push-event" (extra "message"). */
    public void sendPushMessage(Map data, String from, String message) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("new-push-event").putExtra("message", message));
    }
}
