package com.sa.apps.silk.utils

import android.widget.ImageView
import com.squareup.picasso.Picasso

class ImageUtils {
    companion object{

        /**
         * An empty url loads the placeholder resource itself. Otherwise the placeholder shows
         * until the url loads.
         */
        fun loadImage(url:String,imageView: ImageView,placeHolder:Int){
            if (url.isNotEmpty()) {
                val request = Picasso.get().load(url)
                    .placeholder(placeHolder)
                return request.into(imageView)
            }else{
                val request = Picasso.get().load(placeHolder)
                return request.into(imageView)
            }
        }

        fun loadImageWithCrop(url:String,imageView: ImageView,placeHolder:Int) {
            if (url.isNotEmpty()) {
                val request = Picasso.get().load(url)
                    .placeholder(placeHolder)
                    .centerCrop()
                    .resize(imageView.width,imageView.height)
                return request.into(imageView)
            }else{
                val request = Picasso.get().load(placeHolder)
                return request.into(imageView)
            }
        }

    }


}
