// Stand-in for the image cropper library's crop screen (written for this app).
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import java.io.File
import kotlin.math.min

/**
 * Crops the source image to its centred square at once, writes it as a JPEG to the cache dir and
 * finishes with its file uri (RESULT_OK), or with RESULT_CANCELED when the source can't be read.
 */
class CropImageActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val cropped = intent.data?.let { crop(it) }
        if (cropped == null) {
            setResult(RESULT_CANCELED)
        } else {
            setResult(RESULT_OK, Intent().setData(cropped))
        }
        finish()
    }

    private fun crop(source: Uri): Uri? {
        val image = try {
            contentResolver.openInputStream(source)?.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            null
        }
        if (image == null || image.width == 0 || image.height == 0) return null
        val side = min(image.width, image.height)
        val square = Bitmap.createBitmap(image, (image.width - side) / 2, (image.height - side) / 2, side, side)
        val file = File(cacheDir, "cropped_${System.currentTimeMillis()}.jpg")
        file.outputStream().use { square.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Uri.fromFile(file)
    }
}
