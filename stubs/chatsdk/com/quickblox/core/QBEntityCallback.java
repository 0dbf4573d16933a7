// Stand-in for the chat SDK, written for this app.
package com.quickblox.core;

import android.os.Bundle;
import com.quickblox.core.exception.QBResponseException;

/** Result of a request, called on the main looper. */
public interface QBEntityCallback<T> {
    void onSuccess(T result, Bundle bundle);

    void onError(QBResponseException e);
}
