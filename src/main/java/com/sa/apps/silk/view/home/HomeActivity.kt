package com.sa.apps.silk.view.home

import android.app.Activity
import android.content.Intent
import androidx.databinding.ViewDataBinding
import com.sa.apps.silk.R
import com.sa.apps.silk.databinding.ActivityHomeBinding
import com.sa.apps.silk.view.base.BaseActivity
import com.sa.apps.silk.view.home.aroundme.NearByFragment
import com.sa.apps.silk.view.home.chat.ChatFragment
import com.sa.apps.silk.view.home.fav.FavoriteFragment
import com.sa.apps.silk.view.home.profile.ProfileDetailsActivity
import com.sa.apps.silk.view.home.profile.ProfileFragment
import com.sa.apps.silk.view.home.search.SearchFragment

/**
 * The home screen: five pages under tabs (favourites, chat, explore, search, profile); it opens
 * on explore.
 */
class HomeActivity : BaseActivity() {

    lateinit var binding: ActivityHomeBinding
    private val profileFragment = ProfileFragment.newInstance()

    override fun getLayout() = R.layout.activity_home

    override fun initUI(binding: ViewDataBinding) {
        this.binding = binding as ActivityHomeBinding
        val adapter = TabsPagerAdapter(supportFragmentManager)
        adapter.addFrag(FavoriteFragment.newInstance(), getString(R.string.tab_favorites))
        adapter.addFrag(ChatFragment.newInstance(), getString(R.string.tab_chat))
        adapter.addFrag(NearByFragment.newInstance(), getString(R.string.tab_explore))
        adapter.addFrag(SearchFragment.newInstance(), getString(R.string.tab_search))
        adapter.addFrag(profileFragment, getString(R.string.tab_profile))
        binding.pager.adapter = adapter
        binding.tabLayout.setupWithViewPager(binding.pager)
        openTab(2)
        // The first page is told it is visible before the pager attaches it; tell it again once attached.
        @Suppress("DEPRECATION")
        binding.pager.post { adapter.getItem(binding.pager.currentItem).userVisibleHint = true }
    }

    fun openTab(position: Int) {
        binding.pager.currentItem = position
    }

    /**
     * The profile editor opened from the explore page reports here: its result refills the
     * profile page when that page has its views.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ProfileDetailsActivity.REQUEST_CODE_PROFILE_DETAILS && profileFragment.view != null) {
            profileFragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        /**
         * Starts home as the only screen of a new task, so back leaves the app.
         */
        fun open(activity: Activity) {
            activity.startActivity(Intent(activity, HomeActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
    }
}
