/*
 * Pairs a token and a required image File with an Int id that defaults to 0.
 */
package com.sa.apps.silk.model.bean.requests

import java.io.File

class EditProfilePhotoRequest(
    val token: String = "",
    val imageFile: File,
    val id: Int = 0
)
