/*
 * Loads images into ImageViews through Picasso, showing the placeholder drawable itself when the
 * URL is empty.
 */
package com.sa.apps.silk.utils

import android.widget.ImageView
import com.squareup.picasso.Picasso

class ImageUtils {
    companion object{

        fun loadImage(url:String,imageView: ImageView,placeHolder:Int){
            // The placeholder stays visible until the remote image arrives.
            if (url.isNotEmpty()) {
                Picasso.get().load(url)
                    .placeholder(placeHolder)
                    .into(imageView)
            }else{
                // Loads the drawable resource itself as the final image.
                Picasso.get().load(placeHolder).into(imageView)
            }
        }

        fun loadImageWithCrop(url:String,imageView: ImageView,placeHolder:Int) {
            if (url.isNotEmpty()) {
                Picasso.get().load(url)
                    .placeholder(placeHolder)
                    .centerCrop()
                    .resize(imageView.width,imageView.height)
                    .into(imageView)
            }else{
                Picasso.get().load(placeHolder).into(imageView)
            }
        }

    }


}
