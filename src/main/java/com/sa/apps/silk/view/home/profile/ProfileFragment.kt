/*
 * Shows the signed-in user's profile and lets them manage its photos, bio and location. Each
 * server call runs through a view model shared with the host activity. The fragment starts a call
 * and then attaches a lazily created observer, whose handler shows the activity's progress dialog
 * on LOADING, hides it on SUCCESS or ERROR, and refreshes the screen when the reply's status is
 * "success". arrPictures mirrors the pages of the images pager, so the pager's current item is the
 * index used by the edit, remove and set-cover actions. Adding or editing a photo goes through the
 * gallery picker and the crop screen, and the action field records which of the two a crop result
 * belongs to.
 */
package com.sa.apps.silk.view.home.profile

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.location.Address
import android.location.Geocoder
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.PopupMenu
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import com.flyco.pageindicator.indicator.FlycoPageIndicaor
import com.google.android.gms.maps.model.LatLng
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.QBResponseException
import com.quickblox.sample.chat.kotlin.utils.chat.ChatHelper
import com.quickblox.users.model.QBUser
import com.sa.apps.silk.R
import com.sa.apps.silk.databinding.FragmentProfileBinding
import com.sa.apps.silk.model.bean.ProfilePicture
import com.sa.apps.silk.model.bean.User
import com.sa.apps.silk.model.bean.responses.AddPhotoResponse
import com.sa.apps.silk.model.bean.responses.GeneralResponse
import com.sa.apps.silk.model.bean.responses.UserProfileResponse
import com.sa.apps.silk.model.remote.ApiResponse
import com.sa.apps.silk.utils.AppLogs
import com.sa.apps.silk.utils.DeviceUtil
import com.sa.apps.silk.utils.Dialogs
import com.sa.apps.silk.utils.dp
import com.sa.apps.silk.view.base.BaseFragment
import com.sa.apps.silk.view.home.TabsPagerAdapter
import com.sa.apps.silk.view.home.aroundme.OnImageTapListener
import com.sa.apps.silk.view_model.ProfileViewModel
import com.theartofdev.edmodo.cropper.CropImage
import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.IOException
import java.util.Locale
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ProfileFragment : BaseFragment() {

    private lateinit var binding: FragmentProfileBinding
    /**
     * Set by initProfileData from each profile reply or details-screen result. viewProfile
     * force-unwraps it, so a tap before the first successful load throws inside viewProfile's try
     * and is swallowed.
     */
    var user: User? = null
    private lateinit var mAdapter: TabsPagerAdapter
    /**
     * Copied from the profile in initProfileData before loadImageSlider runs, because each new
     * slider page is built with this value. It also indexes R.array.genderArray.
     */
    var userGender: Int = 0


    /**
     * Request code for the gallery picker, matched in onActivityResult.
     */
    private val PICK_IMAGE = 142
    /**
     * Rebuilt by loadImageSlider in the same order as the pager's pages, so index
     * binding.imagesPager.currentItem selects the picture on screen. Its size decides which popup
     * items are shown.
     */
    private val arrPictures = ArrayList<ProfilePicture?>()
    private val PERMISSION_READ_STOREAGE_REQUEST_CODE: Int = 123
    /**
     * Koin's sharedViewModel scopes this view model to the host activity, so its LiveData values
     * outlive this fragment's view.
     */
    private val profileViewModel by sharedViewModel<ProfileViewModel>()


    /**
     * Each observer is created once and reused. LiveData ignores a second observe call that passes
     * the same observer and the same owner, so calling observe again after every request does not
     * stack up handlers.
     */
    private val profileObserver by lazy {
        Observer<ApiResponse<UserProfileResponse>> {
            handleProfileResponse(it)
        }
    }

    private val addPhotoObserver by lazy {
        Observer<ApiResponse<AddPhotoResponse>> {
            handleAddPhotoResponse(it)
        }
    }
    private val updateLocationObserver by lazy {
        Observer<ApiResponse<GeneralResponse>> {
            handleUpdateLocationResponse(it)
        }
    }
    /**
     * Edit replies use the same response type and handler as add, so both rebuild the slider from
     * the picture list the server returns.
     */
    private val editPhotoObserver by lazy {
        Observer<ApiResponse<AddPhotoResponse>> {
            handleAddPhotoResponse(it)
        }
    }
    private val makeCoverObserver by lazy {
        Observer<ApiResponse<AddPhotoResponse>> {
            handleMakeCoverResponse(it)
        }
    }
    private val removePhotoObserver by lazy {
        Observer<ApiResponse<GeneralResponse>> {
            handleRemoveResponse(it)
        }
    }
    private val locationObserver by lazy {
        Observer<LatLng> {
            handleLocationUpdate(it)
        }
    }
    /**
     * Any emitted value, true or false, triggers a full profile reload.
     */
    private val settingChangedObserver by lazy {
        Observer<Boolean> {
            settingChanged()
        }
    }

    private fun settingChanged() {
        profileViewModel.executeGetProfile()
    }

    /**
     * Sends the coordinates to the server as strings and shows the matching city and country at
     * once, without waiting for the reply. A null location is ignored.
     */
    private fun handleLocationUpdate(location: LatLng?) {
        if (location != null) {
            profileViewModel.executeUpdateLocation(location.latitude.toString(),location.longitude.toString())
            profileViewModel.updateLocationResponse.observe(this, updateLocationObserver)
            updateLocationText(location.latitude,location.longitude)
        }
    }

    /**
     * Opens the details screen with the current user and this fragment; onActivityResult handles
     * that screen's REQUEST_CODE_PROFILE_DETAILS result. Any exception, such as user still being
     * null, is swallowed, so the tap does nothing.
     */
    private fun viewProfile() {
        try {
            activity?.let {
                ProfileDetailsActivity.open(it, user!!, true, this)
            }
        } catch (e: Exception) {
        }
    }


    /**
     * The binding passed in must be a FragmentProfileBinding, which matches the layout from
     * getLayoutId; any other binding makes the cast throw.
     */
    override fun onViewsInitialized(binding: ViewDataBinding, rootView: View) {
        this.binding = binding as FragmentProfileBinding

        this.binding.ivSetting.setOnClickListener {
            SettingActivity.open(requireActivity())
        }

        this.binding.btnStartAdding.setOnClickListener {
            viewProfile()
        }

        this.binding.tvSubTitle.setOnClickListener {
            showAboutMeUpdateDialog()
        }
        this.binding.addImage.setOnClickListener {
            showPopupMenu()
        }

        binding.ivInvite.setOnClickListener {
            Dialogs.inviteDialog(requireActivity())
        }

        binding.viewProfile.setOnClickListener {
            viewProfile()
        }
        // The adapter exists before the first observe call, so loadImageSlider can use it when the
        // profile reply arrives. executeGetProfile runs before observe, but LiveData hands its
        // latest value to a new observer, so a result posted in between is not missed.
        mAdapter = TabsPagerAdapter(childFragmentManager)
        profileViewModel.executeGetProfile()
        profileViewModel.profileResponse.observe(this, profileObserver)
        profileViewModel.location.observe(this, locationObserver)
        profileViewModel.settingChangedLiveData.observe(this, settingChangedObserver)
    }

    /**
     * Items are hidden by position, not by id, so this depends on the order in menu_upload_photo.
     * With no pictures only item 0 stays visible. With six or more pictures item 0 is hidden. Item
     * 2 is hidden when the shown picture is already the cover.
     */
    private fun showPopupMenu() {

        val contextThemeWrapper: Context = ContextThemeWrapper(requireActivity(), R.style.PopUpTheme)
        val popup = PopupMenu(contextThemeWrapper, binding.addImage)
        popup.menuInflater.inflate(R.menu.menu_upload_photo, popup.menu)

        if (arrPictures.isEmpty()) {
            popup.menu.getItem(1).isVisible = false
            popup.menu.getItem(2).isVisible = false
            popup.menu.getItem(3).isVisible = false

        } else {
            if (arrPictures.size >= 6) {
                popup.menu.getItem(0).isVisible = false
            }
           // The pager's current page indexes arrPictures. Both are rebuilt together in
           // loadImageSlider, so they stay aligned.
           val data = arrPictures.get(binding.imagesPager.currentItem)
            if (data?.isCover == 1) {
                popup.menu.getItem(2).isVisible = false
            }
        }

        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.menuEdit -> {
                    // Edit and upload need storage permission. When it has to be requested, the
                    // check returns false and this tap ends; the user picks the item again after
                    // granting.
                    if (isAllowedGalaryPermission()) {
                        editImage()
                    }
                }
                R.id.menuRemovePhoto -> {
                    showRemovePhotoAlert()
                }
                R.id.menuSetCover -> {
                    callSetAsCoverPhoto(arrPictures.get(binding.imagesPager.currentItem))
                }

                R.id.menuUpload -> {
                    if (isAllowedGalaryPermission()) {
                        showPickFromGalary()
                    }

                }

            }

            true
        }
        popup.show()
    }

    /**
     * The page index is read when Ok is pressed, not when the dialog opens.
     */
    private fun showRemovePhotoAlert() {
        AlertDialog.Builder(requireActivity()).setTitle("Delete Photo")
            .setMessage("Are you sure you want to Delete this Photo?").setPositiveButton("Ok") { dialog, i ->
                dialog.dismiss()
                callRemovePhotoApi(arrPictures.get(binding.imagesPager.currentItem))

            }.setNegativeButton("Cancel") { dialog: DialogInterface?, i: Int ->
                dialog?.dismiss()
            }.show()
    }

    // Looks up the Picasso disk cache entry whose key file (".0") holds the given URL
    // and returns the matching data file (".1").
    private fun getCachePath(context: Context,url: String?): Uri? {
        val cachePath =
            context.cacheDir.absolutePath + "/picasso-cache/"
        val fileFolder = File(cachePath)

        // listFiles returns null when the folder is missing or unreadable. orEmpty turns that into
        // zero iterations, so the method returns null.
        val files = fileFolder.listFiles()
        for (file in files.orEmpty()) {
            val fileName = file.name

            if (!fileName.contains(".")) {
                continue
            }

            // Takes the text from the last dot, so "abc.0" gives ".0" and "abc.1" gives ".1"; only
            // ".0" key files go on.
            val extension = fileName.substring(fileName.lastIndexOf("."))

            if (extension != ".0") {
                continue
            }

            try {
                if (BufferedReader(FileReader(file)).use { it.readLine() }.equals(url)) {
                    // replace swaps every ".0" in the name, so "abc.0" becomes "abc.1". When that
                    // data file does not exist, the loop moves on to the next entry.
                    val cacheFilePath = cachePath + fileName.replace(".0", ".1")
                    val cacheFile = File(cacheFilePath)
                    if (cacheFile.exists()) {
                        return Uri.fromFile(cacheFile)
                    }
                }

            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                return null
            }

        }
        return null
    }




    /**
     * Crops the cached copy of the shown picture with action 2, so the crop result is routed to
     * callEditPhotoApi. When no cache entry matches, a null uri is handed to the crop screen.
     */
    private fun editImage() {
        val picture = arrPictures[binding.imagesPager.currentItem]
        val cashedUri = getCachePath(requireActivity(), picture?.url)
        openCropImageActivity(2, cashedUri)

    }

    /**
     * A null picture sends nothing; a picture with a null id throws at the !!.
     */
    private fun callSetAsCoverPhoto(data: ProfilePicture?) {
        data?.let {
            profileViewModel.executeSetAsCoverPhoto(it.id!!)
            profileViewModel.makeCoverResponse.observe(this, makeCoverObserver)
        }

    }

    private fun callRemovePhotoApi(data: ProfilePicture?) {
        data?.let {
            profileViewModel.executeRemovePhoto(it.id!!)
            profileViewModel.removePhotoResponse.observe(this, removePhotoObserver)

        }
    }

    /**
     * The picked image comes back in onActivityResult under PICK_IMAGE.
     */
    private fun showPickFromGalary() {
        val i = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        i.type = "image/*"
        startActivityForResult(i, PICK_IMAGE)
    }


    /**
     * Requests both storage permissions only when neither one is granted; if either is already
     * granted, it returns true. While the request is pending it returns false, so callers skip the
     * action.
     */
    private fun isAllowedGalaryPermission(): Boolean {
        if (mActivity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED && mActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSION_READ_STOREAGE_REQUEST_CODE)
            return false
        } else {
            return true
        }
    }

    /**
     * profile and its birthdate are force-unwrapped, so both must be present. profile.userGender
     * indexes genderArray on the title line and must be within the array's range.
     */
    private fun initProfileData(profile: User?) {
        user = profile
        val age = DeviceUtil.getAgeFromDate(profile!!.birthdate!!)
        val genderArray = resources.getStringArray(R.array.genderArray)
        userGender = profile.userGender


        setYesNoText(profile.children, binding.tvChildren)
        setYesNoText(profile.drugs, binding.tvDrugs)
        setYesNoText(profile.drinking, binding.tvDrinking)
        setYesNoText(profile.marijuana, binding.tvMarijuana)
        setYesNoText(profile.smoking, binding.tvSmoking)


        binding.tvTitle.text = profile.username + ", " + age + " | " + genderArray[profile.userGender]
        if (profile.aboutme != null) {
            binding.tvSubTitle.text = profile.aboutme.toString()
        } else {
            binding.tvSubTitle.text = getString(R.string.bio_not_set)

        }
        val pictures = profile.profilePictures

        pictures?.let {
            loadImageSlider(it)
            if (it.isNotEmpty()) {
                // single needs exactly one cover among the pictures: zero or several matches
                // throw. The cover url is copied into the chat user's website field, and
                // oldPassword is filled from the stored password before updateUser is sent. The
                // callbacks only log, so the profile screen does not wait for them.
                val coverPicture = it.single { picture -> picture.isCover == 1 }
                val currentUser = ChatHelper.getCurrentUser()
                currentUser.website = coverPicture.url
                currentUser.oldPassword = currentUser.password
                ChatHelper.updateUser(currentUser, object : QBEntityCallback<QBUser?> {
                    override fun onSuccess(user: QBUser?, bundle: Bundle?) {
                        AppLogs.i("QUICKBLOX", "User Website Link Updated")

                    }
                    override fun onError(e: QBResponseException?) {
                        AppLogs.i("QUICKBLOX", "User Website Link Updated Error")

                        e?.printStackTrace()
                    }

                })

            }

        }

    }

    /**
     * Only 1 counts as yes; 0, a negative number or any other value shows "No".
     */
    private fun setYesNoText(field: Int, textView: TextView) {
        if (field == 1) {
            textView.text = "Yes"
        } else {
            textView.text = "No"
        }
    }

    /**
     * Prefills the editor only when the label is not the bio_not_set placeholder, so the
     * placeholder is never offered as text to edit. Blank input shows a toast and sends nothing.
     */
    fun showAboutMeUpdateDialog() {
        val builder = android.app.AlertDialog.Builder(mActivity)
        val dialogView = layoutInflater.inflate(R.layout.dialog_aboutme, null)
        if (binding.tvSubTitle.text!= getString(R.string.bio_not_set)) {
            dialogView.findViewById<AppCompatEditText>(R.id.etAbout).setText(binding.tvSubTitle.text)
        }
        dialogView.findViewById<AppCompatEditText>(R.id.etAbout).setHint(getString(R.string.hintAboutme))
        builder.setView(dialogView)
        builder.setPositiveButton("Ok") { dialog, which ->
            if (dialogView.findViewById<AppCompatEditText>(R.id.etAbout).text!!.isNotBlank()) {
                dialog.dismiss()
                updateAboutme(dialogView.findViewById<AppCompatEditText>(R.id.etAbout).text.toString())
            } else {
                Toast.makeText(context, "About me text is required", Toast.LENGTH_LONG).show()
            }

        }.setNegativeButton("Cancel") { dialog: DialogInterface?, which: Int ->
            dialog?.dismiss()
        }
        builder.show()
    }

    /**
     * Shows the new text at once, before the server call and independent of it.
     */
    private fun updateAboutme(aboutMe: String) {
        binding.tvSubTitle.text = aboutMe
        callUpdateAboutMeApi(aboutMe)
    }

    private fun callUpdateAboutMeApi(aboutMe: String) {
        profileViewModel.updateAboutme(aboutMe)
    }


    /**
     * Pops the parent fragment manager's back stack once for each fragment it holds, clears the
     * adapter, then rebuilds arrPictures and one page per picture in list order. A null list
     * leaves no pages and shows the empty view.
     */
    private fun loadImageSlider(profilePictures: List<ProfilePicture>?) {
        val count = requireFragmentManager().fragments.size
        for (i in 0 until count) {
            requireFragmentManager().popBackStack()
        }
        mAdapter.clearFragments()

        arrPictures.clear()
        profilePictures?.let {
            arrPictures.addAll(it)
            for (image in it) {
                val imageSliderFragment = ProfileImagesSliderFragment.newInstance(image, userGender)
                imageSliderFragment.setOnImageTapListener(object : OnImageTapListener{
                    override fun onTap() {
                        // A tap advances to the next page and wraps from the last to the first;
                        // with 3 pictures the order is 0, 1, 2, 0.
                        binding.imagesPager.currentItem = if(binding.imagesPager.currentItem!= arrPictures.size-1) (binding.imagesPager.currentItem+1) else 0
                    }
                })
                mAdapter.addFrag(imageSliderFragment, "")
            }
        }
        mAdapter.notifyDataSetChanged()
        // Keeps every page alive. ViewPager raises a limit below 1 to 1, so an empty list still
        // works.
        binding.imagesPager.offscreenPageLimit = arrPictures.size
        // Setting an adapter resets the ViewPager to its first page, so every rebuild starts from
        // picture 0.
        binding.imagesPager.adapter = mAdapter
        mAdapter.notifyDataSetChanged()

        if (arrPictures.isEmpty()) {
            showHideNoView(true)

        } else {
            showHideNoView(false)

        }

        setIndicator()
    }

    private fun showHideNoView(isShow: Boolean) {
        if (isShow) {
            binding.NoView.visibility = View.VISIBLE
        } else {
            binding.NoView.visibility = View.GONE

        }
    }


    /**
     * Replaces any old indicator with a new one and splits the width evenly across pages by
     * integer division. For example, if the width is 360, the indicator gets 285, and with four
     * pictures each segment gets 71. The indicator is bound to the pager only when there are two
     * or more pictures.
     */
    private fun setIndicator() {
        binding.indicatorParent.removeAllViewsInLayout()
        val fPagerIndicator = layoutInflater.inflate(R.layout.indicator, null) as FlycoPageIndicaor
        binding.indicatorParent.addView(fPagerIndicator)
        val width: Int = DeviceUtil.width(mActivity).dp - 75
        var indicatorWidth = width
        if (mAdapter.count != 0) {
            indicatorWidth = width / mAdapter.count
        }
        fPagerIndicator.setIndicatorWidth(indicatorWidth)
        if (arrPictures.size > 1) {
            fPagerIndicator.setViewPager(binding.imagesPager)
        }
    }


    /**
     * A gallery pick goes to the crop screen with action 1. A crop result is routed by the saved
     * action: 1 adds a photo and any other value edits one. A result other than RESULT_OK does
     * nothing on every path.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            openCropImageActivity(1, data?.data)

        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val result = CropImage.getActivityResult(data)
            if (result != null) {
                val path = result.uri.path
                if (action == 1) {
                    if (!path.isNullOrBlank()) {
                        callAddPhotoApi(File(path))
                    }
                } else {
                    if (!path.isNullOrBlank()) {
                        callEditPhotoApi(File(path))
                    }
                }

            }

        } else if (requestCode == ProfileDetailsActivity.REQUEST_CODE_PROFILE_DETAILS && resultCode == Activity.RESULT_OK) {
            // Results for REQUEST_CODE_PROFILE_DETAILS carry the updated User under the "user"
            // key, and the screen is refilled from it.
            initProfileData(data!!.getSerializableExtra("user") as User)

        }
    }

    /**
     * Set by openCropImageActivity just before the crop screen starts and read when its result
     * returns; 1 means add and 2 means edit.
     */
    var action = 1


    /**
     * Edits the picture on the page shown when the crop result arrives. The picture and its id
     * must be non-null, or the !! throws.
     */
    private fun callEditPhotoApi(file: File) {
        val data = arrPictures.get(binding.imagesPager.currentItem)!!
        val id = data.id!!
        profileViewModel.executeEditPhotoApi(file, id)
        profileViewModel.editPhotoResponse.observe(this, editPhotoObserver)
    }

    private fun callAddPhotoApi(file: File) {
        profileViewModel.executeAddPhotoApi(file)
        profileViewModel.addPhotoResponse.observe(this, addPhotoObserver)

    }

    /**
     * Starting with this fragment sends the crop result to this fragment's onActivityResult under
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private fun openCropImageActivity(action: Int, data: Uri?) {
        this.action = action
        CropImage.activity(data).start(requireContext(), this)
    }

    private fun getRealPathFromURI(uri: Uri?): String {
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        var s = ""
        val cursor: Cursor? = uri?.let { mActivity.contentResolver.query(it, projection, null, null, null) }
        cursor?.let {
            if (cursor.isBeforeFirst) {
                it.moveToFirst()
                val index = it.getColumnIndex(projection[0])
                if (index != -1) s = it.getString(index)
                it.close()
                return s
            }
        }
        return s
    }


    /**
     * A reply is applied only when its status equals "success", ignoring case. Any other status
     * shows the server's message, or internal_server_error when there is none. ERROR here only
     * hides the progress dialog and shows no message.
     */
    private fun handleProfileResponse(response: ApiResponse<UserProfileResponse>?) {
        when (response!!.status) {
            ApiResponse.Status.SUCCESS -> {
                mActivity.progressDialog.dismiss()
                if (response.data?.status.equals("success", true)) {
                    initProfileData(response.data!!.profile)
                } else {
                    val errorMessage = response.data?.message ?: getString(R.string.internal_server_error)
                    Dialogs.simple(mActivity, errorMessage).show()
                }
            }

            ApiResponse.Status.ERROR -> {
                mActivity.progressDialog.dismiss()
            }

            ApiResponse.Status.LOADING -> {
                mActivity.progressDialog.show()
            }
        }
    }

    /**
     * Serves both add and edit. On success the slider is rebuilt from the full list in the reply.
     */
    private fun handleAddPhotoResponse(response: ApiResponse<AddPhotoResponse>?) {
        when (response!!.status) {
            ApiResponse.Status.SUCCESS -> {
                mActivity.progressDialog.dismiss()
                if (response.data?.status.equals("success", true)) {
                    loadImageSlider(response.data?.getPictures())
                } else {
                    val errorMessage = response.data?.message ?: getString(R.string.internal_server_error)
                    Dialogs.simple(mActivity, errorMessage).show()
                }
            }

            ApiResponse.Status.ERROR -> {
                mActivity.progressDialog.dismiss()
                val errorMessage = response.error?.message ?: getString(R.string.internal_server_error)
                Dialogs.simple(mActivity, errorMessage).show()
            }

            ApiResponse.Status.LOADING -> {
                mActivity.progressDialog.show()
            }
        }
    }

    private fun handleRemoveResponse(response: ApiResponse<GeneralResponse>?) {
        when (response!!.status) {
            ApiResponse.Status.SUCCESS -> {
                mActivity.progressDialog.dismiss()
                if (response.data?.status.equals("success", true)) {
                    arrPictures.removeAt(binding.imagesPager.currentItem)
                    mAdapter.notifyDataSetChanged()
                    // Copies the list first because loadImageSlider clears arrPictures before
                    // adding from its argument; passing arrPictures itself would leave it empty.
                    loadImageSlider(arrPictures.clone() as? ArrayList<ProfilePicture>)
                } else {
                    val errorMessage = response.data?.message ?: getString(R.string.internal_server_error)
                    Dialogs.simple(mActivity, errorMessage).show()
                }
            }

            ApiResponse.Status.ERROR -> {
                mActivity.progressDialog.dismiss()
                val errorMessage = response.error?.message ?: getString(R.string.internal_server_error)
                Dialogs.simple(mActivity, errorMessage).show()
            }

            ApiResponse.Status.LOADING -> {
                mActivity.progressDialog.show()
            }
        }
    }

    private fun handleMakeCoverResponse(response: ApiResponse<AddPhotoResponse>?) {
        when (response!!.status) {
            ApiResponse.Status.SUCCESS -> {
                mActivity.progressDialog.dismiss()
                if (response.data?.status.equals("success", true)) {
                    // Updates the flags locally instead of reloading: every picture is set to 0,
                    // then the shown page to 1. This keeps exactly one cover, which showPopupMenu
                    // checks to hide the set-cover item.
                    for (i in arrPictures.indices) {
                        arrPictures[i]?.isCover = 0
                    }
                    arrPictures[binding.imagesPager.currentItem]?.isCover = 1
                } else {
                    val errorMessage = response.data?.message ?: getString(R.string.internal_server_error)
                    Dialogs.simple(mActivity, errorMessage).show()
                }
            }

            ApiResponse.Status.ERROR -> {
                mActivity.progressDialog.dismiss()
                val errorMessage = response.error?.message ?: getString(R.string.internal_server_error)
                Dialogs.simple(mActivity, errorMessage).show()
            }

            ApiResponse.Status.LOADING -> {
                mActivity.progressDialog.show()
            }
        }
    }

    /**
     * Only SUCCESS hides the progress dialog. LOADING does not show it, and ERROR is ignored.
     */
    private fun handleUpdateLocationResponse(response: ApiResponse<GeneralResponse>?) {
        when (response!!.status) {
            ApiResponse.Status.SUCCESS -> {
                mActivity.progressDialog.dismiss()
            }

            else -> {
            }
        }
    }

    private fun updateLocationText(lat:Double,lon:Double) {
        val geocoder = Geocoder(requireContext(), Locale.getDefault())
        try {
            // Asks for at most one address; an empty list leaves the label unchanged.
            val addresses: List<Address?>? = geocoder.getFromLocation(lat, lon, 1)
            if (addresses!!.isNotEmpty()) {
                val city = addresses[0]?.locality
                val countryName = addresses[0]?.countryName
                // A null locality or country becomes the text "null" through string concatenation,
                // for example "null , Spain".
                binding.tvLocation.text = city + " , " + countryName
            }
        } catch (e: IOException) {
            e.printStackTrace()
            Toast.makeText(context, "Location : EXCEPTION", Toast.LENGTH_LONG).show()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = ProfileFragment()
    }

    /**
     * Must stay the layout whose binding onViewsInitialized casts to FragmentProfileBinding.
     */
    override fun getLayoutId() = R.layout.fragment_profile

}
