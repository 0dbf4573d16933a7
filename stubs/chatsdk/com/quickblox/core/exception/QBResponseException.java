// Stand-in for the chat SDK, written for this app.
package com.quickblox.core.exception;

/** A failed request, with the HTTP status the server would give. */
public class QBResponseException extends Exception {
    private final int httpStatusCode;

    public QBResponseException(int httpStatusCode, String message) {
        super(message);
        this.httpStatusCode = httpStatusCode;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }
}
