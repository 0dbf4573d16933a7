/*
 * Token defaults to empty, but picture_id has no default and must be given.
 */
package com.sa.apps.silk.model.bean.requests

class MakeCoverPhotoRequest (
    val token: String = "",
    val picture_id: Int
)
