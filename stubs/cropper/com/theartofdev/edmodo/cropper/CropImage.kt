// Stand-in for the image cropper library's entry point (written for this app).
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment

/** Starts [CropImageActivity] for a result and reads that result back. */
object CropImage {
    const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 5120

    @JvmStatic
    fun activity(uri: Uri?) = ActivityBuilder(uri)

    /** The cropped image of a RESULT_OK reply (its data uri), or null. */
    @JvmStatic
    fun getActivityResult(data: Intent?): ActivityResult? = data?.data?.let { ActivityResult(it) }

    class ActivityBuilder internal constructor(private val source: Uri?) {
        fun start(activity: Activity) {
            activity.startActivityForResult(intent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        }

        /** The result goes to the fragment's onActivityResult. */
        fun start(context: Context, fragment: Fragment) {
            fragment.startActivityForResult(intent(context), CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        }

        /** The source image travels as the intent's data uri. */
        private fun intent(context: Context) = Intent(context, CropImageActivity::class.java).setData(source)
    }

    /** [uri] is a file uri of the cropped image. */
    class ActivityResult(val uri: Uri)
}
