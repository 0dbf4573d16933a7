// Stand-in for the chat SDK, written for this app.
package com.quickblox.chat.exception;

/** A chat error, as passed to the listeners' processError. */
public class QBChatException extends Exception {
    public QBChatException(String message) {
        super(message);
    }
}
