// Stand-in for the chat SDK, written for this app.
package com.quickblox.core.server;

import android.os.Bundle;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;

/** A request: run it now, or hand its outcome to a callback on the main looper. */
public interface Performer<T> {
    T perform() throws QBResponseException;

    default void performAsync(QBEntityCallback<T> callback) {
        try {
            T result = perform();
            Store.post(() -> callback.onSuccess(result, new Bundle()));
        } catch (QBResponseException e) {
            Store.post(() -> callback.onError(e));
        }
    }
}
