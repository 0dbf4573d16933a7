/*
 * Empty entity callback whose success and error handlers do nothing, so subclasses override only
 * the handler they care about.
 */
package com.quickblox.sample.chat.kotlin.utils.qb.callback

import android.os.Bundle
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.QBResponseException

internal open class QbEntityCallbackImpl<T> : QBEntityCallback<T> {

    override fun onSuccess(result: T, bundle: Bundle?) {}

    override fun onError(e: QBResponseException) {}
}
