/*
 * Shows one person's profile from the "user" intent extra: a title line, yes/no lifestyle fields,
 * the about text, the distance, and a paged picture slider with an indicator. It also lets the
 * viewer block that person. initUI is the entry point: it builds the pager adapter, fills the
 * views through getExtra and initProfileData, then subscribes to the view model's block result.
 * Blocking starts in a dialog and goes through ProfileViewModel, and handleBlockUser reacts to
 * each status, closing the screen once the block succeeds.
 */
package com.sa.apps.silk.view.home.search

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer

import com.flyco.pageindicator.indicator.FlycoPageIndicaor
import com.sa.apps.silk.R
import com.sa.apps.silk.databinding.ActivityUserDetailBinding
import com.sa.apps.silk.model.bean.People
import com.sa.apps.silk.model.bean.ProfilePicture
import com.sa.apps.silk.model.bean.User
import com.sa.apps.silk.model.bean.responses.GeneralResponse
import com.sa.apps.silk.model.remote.ApiResponse
import com.sa.apps.silk.utils.DeviceUtil
import com.sa.apps.silk.utils.Dialogs
import com.sa.apps.silk.utils.ReportUserCallBack
import com.sa.apps.silk.utils.dp
import com.sa.apps.silk.view.base.BaseActivity
import com.sa.apps.silk.view.home.TabsPagerAdapter
import com.sa.apps.silk.view.home.aroundme.OnImageTapListener
import com.sa.apps.silk.view.home.profile.ProfileDetailsActivity
import com.sa.apps.silk.view.home.profile.ProfileImagesSliderFragment
import com.sa.apps.silk.view_model.ProfileViewModel

import org.koin.androidx.viewmodel.ext.android.viewModel

class PeopleDetailActivity : BaseActivity() {

    private lateinit var binding: ActivityUserDetailBinding
    private lateinit var mAdapter: TabsPagerAdapter
    /**
     * Copied from the profile before the slider is built, because each slider fragment receives it
     * when it is created.
     */
    var userGender = 0
    /**
     * Holds the current pictures so the tap listeners can read the live count when they wrap back
     * to the first page.
     */
    private val arrPictures: ArrayList<ProfilePicture> = ArrayList()
    lateinit var user: User

    private val profileViewModel: ProfileViewModel by viewModel()

    private val blockUserObserver: Observer<ApiResponse<GeneralResponse>> by lazy {
        Observer<ApiResponse<GeneralResponse>> { handleBlockUser(it) }
    }

    fun onBack(view: View) {
        onBackPressed()
    }

    /**
     * The chosen reason goes to executeBlockUser, and the result arrives through blockUserObserver
     * rather than here. Throws if user.id is null.
     */
    fun onBlockUser(view: View) {
        Dialogs.showBlockUserAlert(this, object : ReportUserCallBack {
            override fun reportUser(reason: String) {
                profileViewModel.executeBlockUser(user.id!!, reason)
            }

            override fun cancel() {
            }

        })

    }

    companion object {
        @JvmStatic
        fun open(context: Context, user: People) {
            context.startActivity(Intent(context, PeopleDetailActivity::class.java).apply {
                putExtra("user", user)
            })
        }

    }

    /**
     * The adapter must exist before getExtra runs, because loading the pictures clears and refills
     * it.
     */
    override fun initUI(binding: ViewDataBinding) {
        this.binding = binding as ActivityUserDetailBinding
        mAdapter = TabsPagerAdapter(supportFragmentManager)

        getExtra()
        profileViewModel.blockUserResponse.observe(this, blockUserObserver)
    }

    private fun getExtra() {
        // Throws if the extra is missing or is not a User.
        user = intent!!.getSerializableExtra("user") as User
        initProfileData(user)

        binding.viewProfile.setOnClickListener {
            viewProfile()
        }
    }

    private fun viewProfile() {
        ProfileDetailsActivity.open(this, user, false)
    }


    private fun initProfileData(profile: User) {
        val age = DeviceUtil.getAgeFromDate(profile.birthdate!!)
        val genders = resources.getStringArray(R.array.genderArray)
        // Builds text such as "sam, 30 | " followed by genders[userGender], so userGender must be
        // a valid index into genderArray. A null birthdate throws on the line above.
        binding.tvTitle.text = profile.username + ", " + age + " | " + genders[profile.userGender]

        setYesNoText(profile.children, binding.tvChildren)
        setYesNoText(profile.drugs, binding.tvDrugs)
        setYesNoText(profile.drinking, binding.tvDrinking)
        setYesNoText(profile.marijuana, binding.tvMarijuana)
        setYesNoText(profile.smoking, binding.tvSmoking)

        userGender = profile.userGender
        if (profile.aboutme != null) {
            binding.tvSubTitle.text = profile.aboutme.toString()
        } else {
            binding.tvSubTitle.visibility = View.GONE
        }


        binding.tvLocation.text = profile.distance.toString() + " KM Away"
        // When pictures is null, neither the slider nor NoView is touched.
        if (profile.profilePictures != null) loadImageSlider(profile.profilePictures!!)

    }

    /**
     * Only 1 reads "Yes"; 0, 2 or any other value reads "No".
     */
    private fun setYesNoText(field: Int, textView: TextView) {
        if (field == 1) {
            textView.text = "Yes"
        } else {
            textView.text = "No"
        }
    }


    //load profile slider fragment
    private fun loadImageSlider(pictures: List<ProfilePicture>) {

        // Pops the back stack once for each fragment currently attached.
        for (i in 0 until supportFragmentManager.fragments.size) {
            supportFragmentManager.popBackStack()
        }


        mAdapter.clearFragments()
        arrPictures.clear()
        arrPictures.addAll(pictures)
        for (item in pictures) {
            val fragment = ProfileImagesSliderFragment.newInstance(item, userGender)
            fragment.setOnImageTapListener(object : OnImageTapListener {
                override fun onTap() {
                    // Advances one page and wraps: with 3 pictures, a tap on index 2 goes to index
                    // 0.
                    binding.imagesPager.currentItem =
                        if (binding.imagesPager.currentItem == arrPictures.size - 1) 0 else binding.imagesPager.currentItem + 1
                }
            })
            mAdapter.addFrag(fragment, "")
        }

        // Keeps every picture page alive while it is off screen.
        binding.imagesPager.offscreenPageLimit = mAdapter.count
        binding.imagesPager.adapter = mAdapter
        mAdapter.notifyDataSetChanged()

        // NoView is shown only when the picture list is empty.
        if (arrPictures.isEmpty()) {

            showHideNoView(true)
        } else {

            showHideNoView(false)
        }

        setIndicator()

    }

    private fun showHideNoView(show: Boolean) {
        if (show) binding.NoView.visibility = View.VISIBLE else binding.NoView.visibility = View.GONE
    }


    private fun setIndicator() {
        binding.indicatorParent.removeAllViews()
        val indicator = layoutInflater.inflate(R.layout.indicator, null) as FlycoPageIndicaor
        binding.indicatorParent.addView(indicator)
        // Splits the width evenly over the pages. For example, 360 becomes 325, and with 5 pages
        // each gets 65. The guard skips the division when there are no pages.
        var width = DeviceUtil.width(this).dp - 35
        if (mAdapter.count != 0) width /= mAdapter.count
        indicator.setIndicatorWidth(width)
        // With one picture or none, the indicator is not bound to the pager.
        if (arrPictures.size > 1) {
            indicator.setViewPager(binding.imagesPager)
        }
    }


    // block user
    private fun handleBlockUser(response: ApiResponse<GeneralResponse>?) {
        // Throws on a null response. LOADING shows the progress dialog, and every other handled
        // branch dismisses it before showing a message.
        when (response!!.status) {
            ApiResponse.Status.LOADING -> progressDialog.show()
            ApiResponse.Status.SUCCESS -> {
                // Success requires the body status to equal "success", ignoring case. Any other
                // status, or a null body, falls through to the message branch.
                if (response.data?.status.equals("success", true)) {
                    progressDialog.dismiss()

                    Dialogs.warn(this, getString(R.string.blocked_success),
                        object : Dialogs.OnUserInformedCallback {
                            override fun ok() {

                                // The screen closes only after the user acknowledges the block.
                                finish()
                            }
                        }).show()
                } else {
                    progressDialog.dismiss()
                    Dialogs.simple(
                        this,
                        response.data?.message ?: getString(R.string.internal_server_error)
                    ).show()
                }
            }
            ApiResponse.Status.ERROR -> {
                progressDialog.dismiss()
                // Falls back to the generic server error text when there is no error message.
                Dialogs.simple(this, response.error?.message ?: getString(R.string.internal_server_error)).show()
            }
            else -> {
            }
        }
    }


    override fun getLayout(): Int = R.layout.activity_user_detail


}
