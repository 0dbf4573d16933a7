/*
 * Shows one profile picture at full width, for use as a page in an image slider. newInstance packs
 * the picture and gender into the fragment arguments. onViewsInitialized reads them back through
 * getExtraParams, turns a relative URL into an absolute one, loads the image with a placeholder,
 * and forwards taps to an optional listener.
 */
package com.sa.apps.silk.view.home.profile

import android.os.Bundle
import android.view.View
import androidx.databinding.ViewDataBinding
import com.sa.apps.silk.R
import com.sa.apps.silk.databinding.RowProfileImageBinding
import com.sa.apps.silk.model.bean.ProfilePicture
import com.sa.apps.silk.model.remote.ApiConstant
import com.sa.apps.silk.utils.ImageUtils
import com.sa.apps.silk.view.base.BaseFragment
import com.sa.apps.silk.view.home.aroundme.OnImageTapListener

/**
 * Displays profile image as full width
 */
class ProfileImagesSliderFragment : BaseFragment() {
    private lateinit var binding: RowProfileImageBinding
    private var profilePicture: ProfilePicture? = null
    private var onImageTapListener: OnImageTapListener ?= null
    private var gender = 0

    override fun getLayoutId(): Int {
        return R.layout.row_profile_image
    }

    override fun onViewsInitialized(binding: ViewDataBinding, view: View) {
        this.binding = binding as RowProfileImageBinding
        getExtraParams()
        // If the "image" argument is missing or is not a ProfilePicture, the safe cast leaves this
        // null and nothing is loaded, but taps are still wired.
        profilePicture?.let { data ->
            val url: String? = data.url

            // Relative paths are resolved against the image server
            if (url != null && !url.trim().startsWith("http")) {
                // The prefix is written back into the held ProfilePicture; for example, "a/b.jpg"
                // becomes IMAGE_BASE_URL + "a/b.jpg", while "http..." and "https..." URLs stay as
                // they are.
                data.url = ApiConstant.IMAGE_BASE_URL + data.url
            }

            // A null URL is passed as an empty string, and bg_profile_new is the fallback
            // drawable.
            ImageUtils.loadImage(data.url ?: "", this.binding.image, R.drawable.bg_profile_new)
        }

        binding.image.setOnClickListener {
            // The listener is read at tap time, so it can be set after the view is created; a tap
            // does nothing while no listener is set.
            onImageTapListener?.onTap()

        }
    }

    private fun getExtraParams() {
        profilePicture = arguments?.getSerializable("image") as? ProfilePicture
        // getInt returns 0 for a missing key, and the elvis covers null arguments.
        gender = arguments?.getInt("gender") ?: 0
    }

    companion object {
        @JvmStatic
        fun newInstance(image: ProfilePicture?, gender: Int = 0): ProfileImagesSliderFragment {
            val fragment = ProfileImagesSliderFragment()

            val args = Bundle()
            args.putSerializable("image", image)
            args.putInt("gender", gender)
            fragment.arguments = args

            return fragment
        }
    }

    fun setOnImageTapListener(onImageTapListener: OnImageTapListener) {
        this.onImageTapListener = onImageTapListener
    }
}
