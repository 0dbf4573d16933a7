/*
 * Holds a token plus itemcount and pagenumber paging values, each defaulting to zero.
 */
package com.sa.apps.silk.model.bean.requests

class NearByRequest(
    val token: String = "",
    val itemcount: Int = 0,
    val pagenumber: Int = 0
)
