/*
 * Holds a capitalised Token and a verify_token, both empty by default.
 */
package com.sa.apps.silk.model.bean.requests

class GeneralRequest(
    val Token : String = "",
    val verify_token: String = ""
)
