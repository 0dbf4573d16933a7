/*
 * Subscription timing, renewal and price fields. With no SerializedName and no base class, each
 * JSON key must match a property name exactly. The cancellation time is a String, unlike the Long
 * times.
 */
package com.sa.apps.silk.model.bean.responses

class SubscriptionDetailsResponse {

    var startTimeMillis: Long = 0
        private set

    var expiryTimeMillis: Long = 0
        private set

    var autoResumeTimeMillis: Long = 0
        private set

    var autoRenewing = false
        private set

    val priceCurrencyCode: String = ""

    var priceAmountMicros: Long = 0
        private set

    val userCancellationTimeMillis: String = ""

}
