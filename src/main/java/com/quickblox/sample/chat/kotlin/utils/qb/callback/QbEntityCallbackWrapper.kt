/*
 * Entity callback wrapper whose input and output types are both T, so results pass through
 * unchanged.
 */
package com.quickblox.sample.chat.kotlin.utils.qb.callback

import android.os.Bundle
import com.quickblox.core.QBEntityCallback

open class QbEntityCallbackWrapper<T>(callback: QBEntityCallback<T>) : QbEntityCallbackTwoTypeWrapper<T, T>(callback) {

    /**
     * The result and bundle go to onSuccessInMainThread as received, with no conversion step.
     */
    override fun onSuccess(result: T, bundle: Bundle?) {
        onSuccessInMainThread(result, bundle)
    }
}
