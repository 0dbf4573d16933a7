// Stand-in for the chat SDK, written for this app.
package com.quickblox.messages.services;

/** Holds the push subscription listener type. */
public class QBPushManager {
    public interface QBSubscribeListener {
        void onSubscriptionCreated();

        void onSubscriptionError(Exception e, int resultCode);

        void onSubscriptionDeleted(boolean success);
    }
}
