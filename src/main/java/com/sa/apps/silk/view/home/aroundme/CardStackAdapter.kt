/*
 * Supplies RecyclerView rows for a list of people, each inflated from a data-binding layout and
 * filled in by the inner view holder. On each bind the holder writes a title from the person's
 * name, computed age and gender label, shows or hides the about text, and shows the distance. It
 * then builds a new pager adapter on the hosting fragment's child fragment manager, with one image
 * slider page per profile picture, where tapping a picture advances the pager. A page indicator is
 * sized to split the screen width across the pages, and it is linked to the pager only when there
 * are two or more pictures.
 */
package com.sa.apps.silk.view.home.aroundme

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.flyco.pageindicator.indicator.FlycoPageIndicaor
import com.sa.apps.silk.R
import com.sa.apps.silk.databinding.RowNearByCardBinding
import com.sa.apps.silk.model.bean.People
import com.sa.apps.silk.model.bean.ProfilePicture
import com.sa.apps.silk.utils.DeviceUtil
import com.sa.apps.silk.utils.dp
import com.sa.apps.silk.view.home.TabsPagerAdapter
import com.sa.apps.silk.view.home.profile.ProfileImagesSliderFragment

class CardStackAdapter(
    var context: Activity,
    var fragment: NearByFragment,
    var lists: ArrayList<People>
) :

    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val dataBinding: RowNearByCardBinding = DataBindingUtil.inflate(
            LayoutInflater.from(context),
            R.layout.row_near_by_card,
            parent,
            false
        )
        return Item(dataBinding)
    }

    /**
     * The cast always holds because onCreateViewHolder only ever returns Item.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as Item).bindData(lists[position])
    }

    override fun getItemCount(): Int {
        return lists.size
    }

    inner class Item(val itemViewBinding: RowNearByCardBinding) :
        RecyclerView.ViewHolder(itemViewBinding.root) {
        fun bindData(user: People) {
            // The birthdate must be non-null, or the !! throws while binding the row.
            val age = DeviceUtil.getAgeFromDate(user.birthdate!!)
            val gender = context.resources.getStringArray(R.array.genderArray)
            // userGender indexes genderArray directly, so it must lie within that array's range.
            itemViewBinding.tvTitle.text = "${user.username} , $age (${gender[user.userGender]})"
            if (user.aboutme != null) {
                itemViewBinding.tvSubTitle.text = "${user.aboutme}"
                itemViewBinding.tvSubTitle.visibility = View.VISIBLE
            } else {
                itemViewBinding.tvSubTitle.visibility = View.GONE
            }

            itemViewBinding.tvLocation.text = "${user.distance} KM Away"

            // Each bind creates a fresh adapter, so pages from a person bound earlier in a
            // recycled row are never reused.
            val adapter = TabsPagerAdapter(fragment.childFragmentManager)


            // Pops the back stack once for each fragment the child fragment manager holds before
            // the new pages are added.
            for (i in 0 until fragment.childFragmentManager.fragments.size) {
                fragment.childFragmentManager.popBackStack()
            }

            adapter.clearFragments()
            // The tap listeners below capture arrPictures, and its size decides when a tap wraps
            // back to the first page.
            val arrPictures = ArrayList<ProfilePicture>()

            if (user.profilePictures != null) {
                arrPictures.clear()
                arrPictures.addAll(user.profilePictures!!)
                for (picture in user.profilePictures!!) {
                    val fragment = ProfileImagesSliderFragment.newInstance(picture, user.userGender)
                    // With three pictures, successive taps move the pager through pages 0, 1, 2
                    // and then back to 0.
                    fragment.setOnImageTapListener(object :
                        OnImageTapListener {
                        // Advance to the next picture, wrapping back to the first
                        override fun onTap() {
                            itemViewBinding.imagesPager.currentItem =
                                if (itemViewBinding.imagesPager.currentItem != arrPictures.size - 1) itemViewBinding.imagesPager.currentItem + 1 else 0
                        }
                    })

                    adapter.addFrag(fragment, "")
                }

            }

            // Setting the limit to the page count keeps every picture page created instead of only
            // its neighbours.
            itemViewBinding.imagesPager.offscreenPageLimit = adapter.count
            // The pager gets a new generated view id on every bind, so pagers in different rows do
            // not share an id.
            itemViewBinding.imagesPager.id = View.generateViewId()
            itemViewBinding.imagesPager.adapter = adapter
            // Removes the indicator left from an earlier bind of this recycled row before a new
            // one is inflated.
            itemViewBinding.indicatorParent.removeAllViews()
            val indicator: FlycoPageIndicaor = context.layoutInflater.inflate(
                R.layout.indicator,
                null
            ) as FlycoPageIndicaor

            itemViewBinding.indicatorParent.addView(indicator)
            // Example: if the width in dp is 360, finalWidth is 325; five pictures make each indicator
            // 65, three make 108 after integer division.
            val finalWidth = DeviceUtil.width(context).dp - 35

            val selectedWidth =
                if (adapter.count != 0) finalWidth / adapter.count else finalWidth
            indicator.setIndicatorWidth(selectedWidth)

            // With zero or one picture the indicator is added and sized but never bound to the
            // pager.
            if (arrPictures.size > 1) {
                indicator.setViewPager(itemViewBinding.imagesPager)


            }




        }


    }
}
