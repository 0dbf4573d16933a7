/*
 * Pairs a token with a required image File; only the token has a default.
 */
package com.sa.apps.silk.model.bean.requests

import java.io.File

class AddProfilePhotoRequest(
    val token: String = "",
    val imageFile: File
)
