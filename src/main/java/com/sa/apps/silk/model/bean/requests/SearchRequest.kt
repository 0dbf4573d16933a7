/*
 * Adds a querystring to the token and to the itemcount and pagenumber paging fields.
 */
package com.sa.apps.silk.model.bean.requests

class SearchRequest(
    val token: String = "",
    val querystring: String = "",
    val itemcount: Int = 0,
    val pagenumber: Int = 0
    )
