package com.quickblox.sample.chat.kotlin.utils.qb.callback

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.QBResponseException

/**
 * Receives a T and passes an R (and errors) to the wrapped callback on the main thread.
 * Subclasses whose T is not an R override onSuccess and call onSuccessInMainThread.
 */
open class QbEntityCallbackTwoTypeWrapper<T, R>(private val callback: QBEntityCallback<in R>) : QBEntityCallback<T> {

    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(result: T, bundle: Bundle?) {
        onSuccessInMainThread(result as R, bundle)
    }

    override fun onError(e: QBResponseException) {
        runOnMainThread { callback.onError(e) }
    }

    protected fun onSuccessInMainThread(result: R, bundle: Bundle?) {
        runOnMainThread { callback.onSuccess(result, bundle) }
    }

    private fun runOnMainThread(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) action() else Handler(Looper.getMainLooper()).post(action)
    }
}
