/*
 * Plans reply holding the offered subscription plans and, separately, the active one; either may
 * be null.
 */
package com.sa.apps.silk.model.bean.responses

import com.google.gson.annotations.SerializedName
import com.sa.apps.silk.model.bean.Subscription

class SubscriptionListResponse : GeneralResponse() {

    @SerializedName("plans")
    var plans: ArrayList<Subscription>? = null
        private set

    @SerializedName("active")
    var active: Subscription? = null
        private set
}
