package com.sa.apps.silk.view.home.search

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.sa.apps.silk.R
import com.sa.apps.silk.databinding.RowPeopleBinding
import com.sa.apps.silk.model.bean.People
import com.sa.apps.silk.model.remote.ApiConstant
import com.sa.apps.silk.utils.DeviceUtil
import com.sa.apps.silk.utils.ImageUtils

/**
 * Rows of people with profile and message buttons, and unfavourite (favourites list) or favourite
 * (search). Shows [list] itself until filterResult narrows it.
 */
class PeopleAdapter(
    var context: Context,
    var list: ArrayList<People>,
    var callback: PeopleListCallback,
    var isFav: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var shown: List<People> = list

    /**
     * Shows the people of the current list whose name holds [query]; a blank query shows them all.
     */
    fun filterResult(query: String) {
        shown = if (query.isBlank()) list else list.filter { it.username?.contains(query, true) == true }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding: RowPeopleBinding = DataBindingUtil.inflate(
            LayoutInflater.from(context), R.layout.row_people, parent, false
        )
        return Item(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as Item).bindData(shown[position])
    }

    override fun getItemCount() = shown.size

    inner class Item(val itemViewBinding: RowPeopleBinding) : RecyclerView.ViewHolder(itemViewBinding.root) {
        init {
            itemViewBinding.btnProfile.setOnClickListener { tap(callback::onProfileClick) }
            itemViewBinding.btnMessage.setOnClickListener { tap(callback::onMessageClick) }
            itemViewBinding.btnFav.setOnClickListener { tap(callback::onUnFav) }
            itemViewBinding.btnFav.setText(if (isFav) R.string.search_unfavourite else R.string.search_favourite)
        }

        /**
         * The position is read at tap time, so a recycled row reports the person it shows.
         */
        private fun tap(action: (People, Int) -> Unit) = action(shown[bindingAdapterPosition], bindingAdapterPosition)

        fun bindData(people: People) {
            val age = people.birthdate?.let { DeviceUtil.getAgeFromDate(it) }
            itemViewBinding.tvName.text = if (age != null) "${people.username} , $age" else people.username
            // A person already in the favourites offers no favourite button in the search list.
            itemViewBinding.btnFav.visibility = if (isFav || people.isFavorite != true) View.VISIBLE else View.GONE
            // The cover photo, else the first one; relative paths are on the image server.
            val photo = people.profilePictures?.let { pictures -> pictures.firstOrNull { it.isCover == 1 } ?: pictures.firstOrNull() }?.url ?: ""
            val url = if (photo.isEmpty() || photo.trim().startsWith("http")) photo else ApiConstant.IMAGE_BASE_URL + photo
            ImageUtils.loadImage(url, itemViewBinding.ivPhoto, R.drawable.bg_profile_new)
        }
    }
}
