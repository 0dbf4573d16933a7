// Stand-in for the chat SDK, written for this app.
package com.quickblox.messages;

import com.quickblox.core.server.Performer;
import com.quickblox.core.server.Store;
import com.quickblox.messages.model.QBSubscription;
import java.util.ArrayList;

/** Push subscription requests, made as the session user. */
public final class QBPushNotifications {
    private QBPushNotifications() {
    }

    /** Records the device's subscription (replacing an older one of that device). */
    public static Performer<ArrayList<QBSubscription>> createSubscription(QBSubscription subscription) {
        return () -> Store.subscribe(subscription);
    }
}
