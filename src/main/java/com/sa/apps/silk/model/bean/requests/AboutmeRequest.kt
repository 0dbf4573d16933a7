/*
 * Carries a token and about-me text, both defaulting to empty strings.
 */
package com.sa.apps.silk.model.bean.requests

class AboutmeRequest(
    val token : String = "",
    val aboutme: String = ""
)
