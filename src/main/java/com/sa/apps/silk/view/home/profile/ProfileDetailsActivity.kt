/*
 * Shows a user's profile, either as an editable form or read-only, built from a serialized User
 * passed in the launching intent. The User's values are copied into the form and, through a Gson
 * round trip, into the SettingsViewModel's SaveSettingRequest. Dialogs, gender checkboxes and the
 * age range bar write into that request as the user changes them, and the text fields are read
 * only when the save runs. Photos live in arrPictures, one entry per slot from 0 to 5, and each
 * slot's popup starts one of four ProfileViewModel calls: a gallery pick followed by a crop and an
 * upload, a crop of the cached image followed by an edit, set-as-cover, or remove. Their LiveData
 * results go to handlers that redraw the slots and set dataChanged, and currentPhotoPosition and
 * action carry the chosen slot and crop purpose across the activity-result round trip.
 */
package com.sa.apps.silk.view.home.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.PopupMenu
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.innovattic.rangeseekbar.RangeSeekBar
import com.quickblox.sample.chat.kotlin.utils.getDimen
import com.sa.apps.silk.R
import com.sa.apps.silk.databinding.ActivityProfileBinding
import com.sa.apps.silk.databinding.ItemGenderSelectBinding
import com.sa.apps.silk.model.bean.ProfilePicture
import com.sa.apps.silk.model.bean.User
import com.sa.apps.silk.model.bean.responses.AddPhotoResponse
import com.sa.apps.silk.model.bean.responses.GeneralResponse
import com.sa.apps.silk.model.bean.responses.SettingsResponse
import com.sa.apps.silk.model.remote.ApiConstant
import com.sa.apps.silk.model.remote.ApiResponse
import com.sa.apps.silk.utils.DeviceUtil
import com.sa.apps.silk.utils.Dialogs
import com.sa.apps.silk.utils.ImageUtils
import com.sa.apps.silk.view.base.BaseActivity
import com.sa.apps.silk.view_model.ProfileViewModel
import com.sa.apps.silk.view_model.SaveSettingRequest
import com.sa.apps.silk.view_model.SettingsViewModel
import com.theartofdev.edmodo.cropper.CropImage
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.FileReader

class ProfileDetailsActivity : BaseActivity() {

    /**
     * Assigned in initUI from the binding BaseActivity supplies; every view access below depends
     * on that having run.
     */
    lateinit var binding: ActivityProfileBinding
    /**
     * Taken from the "user" intent extra; loadImageSlider replaces its profilePictures with
     * arrPictures, and onBackPressed returns this object as the result.
     */
    private lateinit var user: User
    /**
     * Indices into genderArray chosen as preferred genders, kept free of duplicates; joined with
     * commas on save, so [0, 2] is sent as "0,2".
     */
    private val arrSelectedGender = ArrayList<Int>()
    var userGender = 0
    /**
     * Request code that onActivityResult matches to the gallery pick.
     */
    private val PICK_IMAGE = 142
    /**
     * Zero-based photo slot from the last popup; the edit, remove and cover paths read it after
     * their asynchronous step, so it must still name the slot the user chose.
     */
    var currentPhotoPosition = 0
    /**
     * Request code passed with the storage permission request.
     */
    private val PERMISSION_READ_STOREAGE_REQUEST_CODE = 123
    /**
     * Pictures in slot order: entry i is drawn into the view tagged "image_i", and its position is
     * the slot number the popups use.
     */
    private val arrPictures = ArrayList<ProfilePicture>()
    /**
     * Set only after a successful save or photo change; onBackPressed reads it to decide whether
     * to return a result.
     */
    var dataChanged = false
    private val settingViewMode: SettingsViewModel by viewModel()
    private val profileViewModel: ProfileViewModel by viewModel()
    /**
     * Gender labels whose positions are the gender codes stored in userGender and prefGender.
     */
    private lateinit var genderArray: Array<String>
    /**
     * Each observer is created once and reused, so observing the same LiveData again with this
     * activity as owner does not add a second callback.
     */
    private val settingsSaveResponseObserver: Observer<ApiResponse<SettingsResponse>> by lazy { Observer { handleSaveSettingsResponse(it) } }
    private val addPhotoObserver: Observer<ApiResponse<AddPhotoResponse>> by lazy { Observer { handleAddPhotoResponse(it) } }
    /**
     * Edit results go through the same handler as uploads, since both responses carry the updated
     * picture list.
     */
    private val editPhotoObserver: Observer<ApiResponse<AddPhotoResponse>> by lazy { Observer { handleAddPhotoResponse(it) } }
    private val makeCoverObserver: Observer<ApiResponse<AddPhotoResponse>> by lazy { Observer { handleMakeCoverResponse(it) } }
    private val removePhotoObserver: Observer<ApiResponse<GeneralResponse>> by lazy { Observer { handleRemoveResponse(it) } }
    private var isEditable = true
    /**
     * Purpose of the pending crop: 1 uploads the cropped file as a new photo, and any other value
     * replaces the picture at currentPhotoPosition.
     */
    var action = 1

    override fun getLayout(): Int = R.layout.activity_profile

    /**
     * genderArray has to be loaded and isEditable read before initProfileData, because populating
     * the form indexes the labels and branches on the mode. Fields are disabled only after the
     * data has been written into them.
     */
    override fun initUI(binding: ViewDataBinding) {
        this.binding = binding as ActivityProfileBinding
        genderArray = resources.getStringArray(R.array.genderArray)
        // The extra must hold a User; a missing extra makes this cast throw.
        user = intent.getSerializableExtra("user") as User
        isEditable = intent.getBooleanExtra("isEditable", true)
        initProfileData(user)
        if (isEditable.not()) disableEditableFields()
        initView()
    }

    /**
     * Turns the form into a read-only display: hides the apply button and the add-photo buttons,
     * hides the row arrows and the age card, and makes the text fields look like plain labels.
     */
    private fun disableEditableFields() {
        binding.applySettings.visibility = View.GONE
        goneView(binding.personalBinding.addImage1)
        goneView(binding.personalBinding.addImage2)
        goneView(binding.personalBinding.addImage3)
        goneView(binding.personalBinding.addImage4)
        goneView(binding.personalBinding.addImage5)
        goneView(binding.personalBinding.addImage6)

        // Arrows become INVISIBLE rather than GONE, so each row keeps the space the arrow took up.
        goneView(binding.personalBinding.childrenArrow, true)
        goneView(binding.personalBinding.covidArrow, true)
        goneView(binding.personalBinding.drinkingArrow, true)
        goneView(binding.personalBinding.drugsArrow, true)
        goneView(binding.personalBinding.iamArrow, true)
        goneView(binding.personalBinding.marijuanaArrow, true)
        goneView(binding.personalBinding.smokingArrow, true)
        disableEditText(binding.personalBinding.etHeight)
        disableEditText(binding.personalBinding.etWork)
        disableEditText(binding.personalBinding.etHomeTown)
        disableEditText(binding.personalBinding.etJobtitle)
        disableEditText(binding.personalBinding.etSchool)

        disableEditText(binding.preferenceBinding.etPrefHeight)
        goneView(binding.preferenceBinding.ageCard)
        goneView(binding.preferenceBinding.prefChildrenArrow, true)
        goneView(binding.preferenceBinding.prefCovidArrow, true)
        goneView(binding.preferenceBinding.prefDrinkingArrow, true)
        goneView(binding.preferenceBinding.prefDrugsArrow, true)
        goneView(binding.preferenceBinding.prefMarijuanaArrow, true)
        goneView(binding.preferenceBinding.prefSmokingArrow, true)

        disableEditText(binding.questionsBinding.etLoveToDo)
        disableEditText(binding.questionsBinding.etNeverEver)

    }

    /**
     * With isInvisible true the view keeps its layout space; otherwise it is removed from layout.
     */
    private fun goneView(view: View, isInvisible: Boolean = false) {
        if (isInvisible) view.visibility = View.INVISIBLE
        else view.visibility = View.GONE
    }

    /**
     * Removing the background, hint and padding makes the field look like plain text, and
     * disabling it stops focus and input.
     */
    private fun disableEditText(editext: EditText) {
        editext.background = null
        editext.isFocusableInTouchMode = false
        editext.isEnabled = false
        editext.hint = ""
        editext.setPadding(0, 0, 0, 0)
    }

    private fun initView() {
        // birthdate must not be null here, or the !! throws before the title is set.
        val age = DeviceUtil.getAgeFromDate(user.birthdate!!)
        userGender = user.userGender
        // Builds a title such as "name, 30 | label", where label is the genderArray entry at the
        // user's gender code.
        binding.tvTitle.text = "${user.username}, $age | ${genderArray[user.userGender]}"

        binding.preferenceBinding.rangeBarAge.setSeekBarChangeListener(object : RangeSeekBar.SeekBarChangeListener {
            override fun onStartedSeeking() {
            }

            override fun onStoppedSeeking() {

            }

            // Thumb values are offsets from age 18, so thumbs at 7 and 22 show "25-40" and store
            // minAge 25 and maxAge 40 in the request.
            override fun onValueChanged(minThumbValue: Int, maxThumbValue: Int) {
                binding.preferenceBinding.tvAgeRange.text = "${minThumbValue + 18}-${maxThumbValue + 18}"
                settingViewMode.saveSettingRequest.minAge = minThumbValue + 18
                settingViewMode.saveSettingRequest.maxAge = maxThumbValue + 18
            }

        })
        // refreshGendersList also ran from populateSettingsData; it clears the container first, so
        // this second call rebuilds the list instead of adding to it.
        initClicks()
        refreshGendersList()
    }

    /**
     * Rebuilds every photo slot from the given list, and a null list leaves all slots empty.
     * arrPictures is cleared before the argument is copied in, so callers must not pass
     * arrPictures itself.
     */
    private fun loadImageSlider(pictures: List<ProfilePicture>?) {
        arrPictures.clear()
        resetAllImages()
        pictures?.let {
            arrPictures.addAll(pictures)
            pictures.forEachIndexed { index, profilePicture ->
                loadImageToView(profilePicture, index)
            }
        }
        // user now shares arrPictures, so later edits to the list, such as cover flags, are
        // visible through user as well.
        user.profilePictures = arrPictures
        if (!isEditable) {
            if (arrPictures.isEmpty()) binding.personalBinding.tvNoPhotos.visibility = View.VISIBLE
        }
    }

    /**
     * Puts all six slots back to their empty state before pictures are drawn. In read-only mode
     * the image views are hidden and reappear one by one in loadImageToView. In editable mode each
     * slot shows its add button with no menu dots and no image.
     */
    private fun resetAllImages() {
        if (isEditable.not()) {
            binding.personalBinding.image1.visibility = View.GONE
            binding.personalBinding.image2.visibility = View.GONE
            binding.personalBinding.image3.visibility = View.GONE
            binding.personalBinding.image4.visibility = View.GONE
            binding.personalBinding.image5.visibility = View.GONE
            binding.personalBinding.image6.visibility = View.GONE

        } else {
            binding.personalBinding.addImage1.visibility = View.VISIBLE
            binding.personalBinding.addImage2.visibility = View.VISIBLE
            binding.personalBinding.addImage3.visibility = View.VISIBLE
            binding.personalBinding.addImage4.visibility = View.VISIBLE
            binding.personalBinding.addImage5.visibility = View.VISIBLE
            binding.personalBinding.addImage6.visibility = View.VISIBLE

            binding.personalBinding.dotsImage1.visibility = View.GONE
            binding.personalBinding.dotsImage2.visibility = View.GONE
            binding.personalBinding.dotsImage3.visibility = View.GONE
            binding.personalBinding.dotsImage4.visibility = View.GONE
            binding.personalBinding.dotsImage5.visibility = View.GONE
            binding.personalBinding.dotsImage6.visibility = View.GONE

            binding.personalBinding.image1.setImageDrawable(null)
            binding.personalBinding.image2.setImageDrawable(null)
            binding.personalBinding.image3.setImageDrawable(null)
            binding.personalBinding.image4.setImageDrawable(null)
            binding.personalBinding.image5.setImageDrawable(null)
            binding.personalBinding.image6.setImageDrawable(null)
        }
    }

    /**
     * Draws one picture into its slot. A URL that does not start with "http" gets IMAGE_BASE_URL
     * prefixed on the ProfilePicture itself, so "/p.jpg" becomes the base URL plus "/p.jpg". That
     * full URL is also what getCachePath later matches against.
     */
    private fun loadImageToView(profilePicture: ProfilePicture?, index: Int) {
        profilePicture?.let {
            if (it.url != null && it.url!!.trim().startsWith("http").not())
                it.url = ApiConstant.IMAGE_BASE_URL + it.url
            if (isEditable.not()) {
                // Image views use zero-based tags, so index 0 is "image_0", while the add and dots
                // buttons below use one-based tags, so index 0 is "addImage_1".
                binding.personalBinding.root.findViewWithTag<View>("image_$index").visibility = View.VISIBLE
            } else {
                binding.personalBinding.root.findViewWithTag<View>("addImage_${index + 1}").visibility = View.GONE
                binding.personalBinding.root.findViewWithTag<View>("dotsImage_${index + 1}").visibility = View.VISIBLE
            }
            // A null URL is loaded as an empty string, and the placeholder drawable is set.
            ImageUtils.loadImage(it.url ?: "", binding.root.findViewWithTag("image_$index"), R.drawable.bg_profile_new)
        }
    }

    /**
     * Settings are populated first so that the request and the gender lists exist before the
     * pictures and text fields are filled.
     */
    private fun initProfileData(profile: User) {
        populateSettingsData(profile)
        userGender = profile.userGender
        loadImageSlider(profile.profilePictures)
        binding.personalBinding.etHeight.setText(profile.height)
        binding.personalBinding.etHomeTown.setText(profile.homeTown)
        binding.personalBinding.etJobtitle.setText(profile.jobTitle)
        binding.personalBinding.etSchool.setText(profile.school)
        binding.personalBinding.etWork.setText(profile.work)

        binding.questionsBinding.etNeverEver.setText(profile.neverHaveEver)
        binding.questionsBinding.etLoveToDo.setText(profile.oneThingILove)

        setYesNoText(profile.children, binding.personalBinding.tvChildren)
        setYesNoText(profile.drugs, binding.personalBinding.tvDrugs)
        setYesNoText(profile.drinking, binding.personalBinding.tvDrinking)
        setYesNoText(profile.marijuana, binding.personalBinding.tvMarijuana)
        setYesNoText(profile.smoking, binding.personalBinding.tvSmoking)
        setYesNoText(profile.covidVaccine, binding.personalBinding.tvCovid)
    }

    /**
     * Only the value 1 shows "Yes"; 0 and every other value show "No".
     */
    private fun setYesNoText(field: Int, textView: TextView) {
        if (field == 1) textView.text = "Yes"
        else textView.text = "No"
    }

    private fun initClicks() {
        binding.personalBinding.tvUserGender.setOnClickListener { if (isEditable) showGenderDialog(1) }
        // The dialog's preselected answer comes from the User received at start, not from the
        // request, so reopening a row after a change preselects the original answer.
        binding.personalBinding.tvChildren.setOnClickListener { showYesNoDialog(user.children, it as TextView, "Q: Do you have Children?") }
        binding.personalBinding.tvCovid.setOnClickListener { showYesNoDialog(user.covidVaccine, it as TextView, "Q: Are you Covid Vaccinated?") }
        binding.personalBinding.tvDrinking.setOnClickListener { showYesNoDialog(user.drinking, it as TextView, "Q: Do you Drink?") }
        binding.personalBinding.tvDrugs.setOnClickListener { showYesNoDialog(user.drugs, it as TextView, "Q: Do you take Drugs?") }
        binding.personalBinding.tvMarijuana.setOnClickListener { showYesNoDialog(user.marijuana, it as TextView, "Q: Do you take Weed?") }
        binding.personalBinding.tvSmoking.setOnClickListener { showYesNoDialog(user.smoking, it as TextView, "Q: Do you Smoke?") }

        binding.preferenceBinding.tvPrefChildren.setOnClickListener { showYesNoDialog(user.prefChildren, it as TextView, "Q: Would you like to meet with Someone who have Children?") }
        binding.preferenceBinding.tvPrefDrinking.setOnClickListener { showYesNoDialog(user.prefDrinking, it as TextView, "Q: Would you like to meet with Someone who Drinks?") }
        binding.preferenceBinding.tvPrefDrugs.setOnClickListener { showYesNoDialog(user.prefDrugs, it as TextView, "Q: Would you like to meet with Someone who take Drugs?") }
        binding.preferenceBinding.tvPrefMarijuana.setOnClickListener { showYesNoDialog(user.prefMarijuana, it as TextView, "Q: Would you like to meet with Someone who take Weed?") }
        binding.preferenceBinding.tvPrefSmoking.setOnClickListener { showYesNoDialog(user.prefSmoking, it as TextView, "Q: Would you like to meet with Someone who Smoke?") }
        binding.onBack.setOnClickListener { onBackPressed() }

        // The add button and the dots button of a slot open the same popup with the same
        // zero-based slot.
        binding.personalBinding.addImage1.setOnClickListener { showPopupMenu(it, 0) }
        binding.personalBinding.addImage2.setOnClickListener { showPopupMenu(it, 1) }
        binding.personalBinding.addImage3.setOnClickListener { showPopupMenu(it, 2) }
        binding.personalBinding.addImage4.setOnClickListener { showPopupMenu(it, 3) }
        binding.personalBinding.addImage5.setOnClickListener { showPopupMenu(it, 4) }
        binding.personalBinding.addImage6.setOnClickListener { showPopupMenu(it, 5) }

        binding.personalBinding.dotsImage1.setOnClickListener { showPopupMenu(it, 0) }
        binding.personalBinding.dotsImage2.setOnClickListener { showPopupMenu(it, 1) }
        binding.personalBinding.dotsImage3.setOnClickListener { showPopupMenu(it, 2) }
        binding.personalBinding.dotsImage4.setOnClickListener { showPopupMenu(it, 3) }
        binding.personalBinding.dotsImage5.setOnClickListener { showPopupMenu(it, 4) }
        binding.personalBinding.dotsImage6.setOnClickListener { showPopupMenu(it, 5) }

    }

    /**
     * Menu items are switched on and off by their position in the inflated menu. For a filled
     * slot, position 0 is hidden, and position 2 shows only when that picture is not the cover.
     * For an empty slot, positions 1 to 3 are hidden, so only position 0 remains. For example,
     * with three pictures, tapping slot index 3 takes the empty-slot branch.
     */
    private fun showPopupMenu(imageview: View, position: Int) {
        currentPhotoPosition = position
        val wrapper = ContextThemeWrapper(this, R.style.PopUpTheme)
        val popup = PopupMenu(wrapper, imageview)
        popup.menuInflater.inflate(R.menu.menu_upload_photo, popup.menu)
        if (arrPictures.isNotEmpty() && arrPictures.size > position) {

            // Inside this branch position is below size, so the first item is hidden for every
            // filled slot.
            if (arrPictures.size >= 6 || position < arrPictures.size) popup.menu.getItem(0).isVisible = false
            popup.menu.getItem(2).isVisible = if (arrPictures.size > position) arrPictures[position].isCover != 1 else false
        } else {
            popup.menu.getItem(1).isVisible = false
            popup.menu.getItem(2).isVisible = false
            popup.menu.getItem(3).isVisible = false
        }
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.menuUpload -> {
                    // Both the upload and edit choices run only when isAllowedGalleryPermission
                    // returns true; otherwise it has just requested the permission.
                    if (isAllowedGalleryPermission()) showPickFromGalary()
                }
                R.id.menuEdit -> {
                    if (isAllowedGalleryPermission()) editImage()
                }
                R.id.menuSetCover -> callSetAsCoverPhoto(arrPictures[position])
                R.id.menuRemovePhoto -> showRemovePhotoAlert()
            }
            // Returning true marks every menu click as handled.
            true
        }
        popup.show()
    }

    private fun editImage() {
        // Looks up the cached file for the slot's full URL and passes whatever getCachePath
        // returns to the cropper, including null.
        openCropImageActivity(2, getCachePath(this, arrPictures[currentPhotoPosition].url))
    }

    private fun openCropImageActivity(action: Int, imageUri: Uri?) {
        // The purpose is stored before launching, because only onActivityResult sees the crop
        // result.
        this.action = action
        CropImage.activity(imageUri).start(this)
    }

    private fun callSetAsCoverPhoto(profilePicture: ProfilePicture?) {
        profilePicture?.let {
            // The picture id must not be null. The request is started first, and then the response
            // LiveData is observed.
            profileViewModel.executeSetAsCoverPhoto(it.id!!)
            profileViewModel.makeCoverResponse.observe(this, makeCoverObserver)
        }
    }

    private fun callRemovePhotoApi(profilePicture: ProfilePicture?) {
        profilePicture?.let {
            profileViewModel.executeRemovePhoto(it.id!!)
            profileViewModel.removePhotoResponse.observe(this, removePhotoObserver)

        }
    }

    /**
     * The cache is treated as pairs of files: "X.0" holds the image URL on its first line and
     * "X.1" holds the image data. The result is null when there is no cache folder, no key
     * matches or the data file is absent.
     */
    private fun getCachePath(context: Context, url: String?): Uri? {
        // The cache folder lives under the app's cache directory; listFiles gives null when it is
        // missing, and orEmpty then means no iterations and a null result.
        val rootPath = context.cacheDir.absolutePath + "/picasso-cache/"
        val root = File(rootPath)
        val files = root.listFiles()
        // Only FileNotFoundException is caught here; any other exception reaches the caller.
        try {
            //Loop to all cache files
            for (file in files.orEmpty()) {
                //Reading only keys files
                val fileName = file.name
                if (fileName.contains(".")) {
                    // The suffix runs from the last dot, so "abc.0" gives ".0" and "a.b.1" gives
                    // ".1".
                    val type = fileName.substring(fileName.lastIndexOf("."))
                    if (type == ".0") {
                        //Reading content of key file (url image)
                        val key = BufferedReader(FileReader(file)).use { it.readLine() }
                        if (key.equals(url)) {
                            //If is a image cache is for url image we send file image
                            val dataFileName = fileName.replace(".0", ".1")
                            val data = File("$rootPath$dataFileName")
                            if (data.exists()) {
                                return Uri.fromFile(data)
                            }
                        }
                    }
                }
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        return null
    }

    private fun showRemovePhotoAlert() {
        AlertDialog.Builder(this)
            .setTitle("Delete Photo")
            .setMessage("Are you sure you want to Delete this Photo?")
            .setPositiveButton("Ok") { dialogInterface, i ->
                dialogInterface.dismiss()
                // The deletion target is the slot from the popup that opened this alert.
                callRemovePhotoApi(arrPictures[currentPhotoPosition])
            }
            .setNegativeButton("Cancel") { dialog, which -> dialog.dismiss() }
            .show()
    }

    private fun showPickFromGalary() {
        // The pick result arrives in onActivityResult under PICK_IMAGE.
        val intentpick = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intentpick.type = "image/*"
        startActivityForResult(intentpick, PICK_IMAGE)
    }

    private fun isAllowedGalleryPermission(): Boolean {
        // Permission is requested only when both read and write are missing; if either one is
        // granted, the method returns true.
        if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
            checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(
                arrayOf(
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), PERMISSION_READ_STOREAGE_REQUEST_CODE
            )
            // After asking, it returns false, so the caller does not open the picker or cropper
            // during this tap.
            return false
        }
        return true
    }

    /**
     * Runs two steps in a chain. A successful pick opens the cropper with action 1, and a
     * successful crop uploads the file or edits the current slot depending on action. Results that
     * are not OK are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            openCropImageActivity(1, data?.data)
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val result = CropImage.getActivityResult(data)
            if (result != null) {
                // The cropper returns a Uri, and its path is turned into a File for upload; a
                // blank path sends nothing.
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
        }
    }

    private fun callEditPhotoApi(file: File) {
        // Replaces the picture at the current slot, keeping its server id.
        val picture = arrPictures[currentPhotoPosition]
        profileViewModel.executeEditPhotoApi(file, picture.id!!)
        profileViewModel.editPhotoResponse.observe(this, editPhotoObserver)
    }

    private fun callAddPhotoApi(file: File) {
        profileViewModel.executeAddPhotoApi(file)
        profileViewModel.addPhotoResponse.observe(this, addPhotoObserver)
    }

    /**
     * Copies the text fields and the preferred genders into the request just before sending. The
     * yes/no answers, user gender and age range are already in the request from their dialogs and
     * the range bar.
     */
    private fun callSaveSettingApi() {
        with(settingViewMode.saveSettingRequest) {
            // TextUtils.join gives "" for an empty list, and checkbox order is kept, so ticking 2
            // then 0 gives "2,0".
            prefGender = TextUtils.join(",", arrSelectedGender).orEmpty()
            work = findViewById<EditText>(R.id.etWork).text.toString()
            jobTitle = findViewById<EditText>(R.id.etJobtitle).text.toString()
            school = findViewById<EditText>(R.id.etSchool).text.toString()
            homeTown = findViewById<EditText>(R.id.etHomeTown).text.toString()
            neverHaveEver = findViewById<EditText>(R.id.etNeverEver).text.toString()
            oneThingILove = findViewById<EditText>(R.id.etLoveToDo).text.toString()
            height = findViewById<EditText>(R.id.etHeight).text.toString()
            prefHeight = findViewById<EditText>(R.id.etPrefHeight).text.toString()
        }
        // The request starts before the observer is attached, and the response reaches
        // handleSaveSettingsResponse.
        settingViewMode.executeSaveSettings()
        settingViewMode.settingsSaveResponse.observe(this, settingsSaveResponseObserver)
    }

    /**
     * In editable mode one checkbox is added per gender. In read-only mode only the selected
     * genders appear, as text, under a heading with the username. The container is emptied first,
     * so repeated calls do not stack rows.
     */
    private fun refreshGendersList() {
        if (!isEditable) {
            binding.preferenceBinding.tvLookingFor.text = "${user.username} Looking for a:"
            binding.preferenceBinding.genderContainer.setPadding(0, 0, 0, 0)
        }
        binding.preferenceBinding.genderContainer.removeAllViews()
        genderArray.forEachIndexed { index, gender ->
            if (isEditable) binding.preferenceBinding.genderContainer.addView(getGenderCheckBox(gender, index))
            else {
                if (arrSelectedGender.contains(index))
                    binding.preferenceBinding.genderContainer.addView(getGenderCheckBox(gender, index))
            }
        }
    }

    /**
     * Serializing the User and reading the JSON back as SaveSettingRequest copies every field
     * whose JSON name matches. The request therefore starts from the profile's stored values, and
     * a save sends unchanged fields as they were.
     */
    private fun populateSettingsData(profile: User) {
        val rawJson = Gson().toJson(profile, User::class.java)
        settingViewMode.saveSettingRequest = Gson().fromJson(rawJson, SaveSettingRequest::class.java)
        binding.preferenceBinding.tvAgeRange.text = "${profile.minAge}-${profile.maxAge}"
        val genderStr = profile.prefGender
        val selectedGenders = ArrayList<Int>()
        if (!genderStr.isNullOrEmpty()) {
            // A prefGender of "0,2" gives [0, 2]. A piece that is not an integer, such as " 2"
            // with a space, makes parseInt throw NumberFormatException.
            genderStr.split(",").forEach {
                selectedGenders.add(Integer.parseInt(it))
            }
        }
        arrSelectedGender.clear()
        arrSelectedGender.addAll(selectedGenders)
        refreshGendersList()

        binding.personalBinding.tvUserGender.text = genderArray[profile.userGender]
        // The bar runs from 0 to 62, standing for ages 18 to 80, and minRange 1 keeps the two
        // thumbs at least one year apart.
        binding.preferenceBinding.rangeBarAge.max = 80 - 18
        binding.preferenceBinding.rangeBarAge.minRange = 1
        // Ages become offsets: minAge 25 puts the thumb at 7, and a null maxAge puts it at 62.
        binding.preferenceBinding.rangeBarAge.minThumbValue = (profile.minAge ?: 18) - 18
        binding.preferenceBinding.rangeBarAge.maxThumbValue = (profile.maxAge ?: 80) - 18
        // Reads user rather than profile; initUI passes user itself as profile, so both are the
        // same object.
        binding.preferenceBinding.etPrefHeight.setText(user.prefHeight)
        setYesNoText(profile.prefChildren, binding.preferenceBinding.tvPrefChildren)
        setYesNoText(profile.prefDrugs, binding.preferenceBinding.tvPrefDrugs)
        setYesNoText(profile.prefDrinking, binding.preferenceBinding.tvPrefDrinking)
        setYesNoText(profile.prefMarijuana, binding.preferenceBinding.tvPrefMarijuana)
        setYesNoText(profile.prefSmoking, binding.preferenceBinding.tvPrefSmoking)
    }

    /**
     * Builds one gender row. It shows a label in read-only mode and a padded checkbox in editable
     * mode, and in both modes the checkbox is bound to arrSelectedGender.
     */
    private fun getGenderCheckBox(gender: String?, position: Int): View {
        val itemBinding: ItemGenderSelectBinding = DataBindingUtil.inflate(layoutInflater, R.layout.item_gender_select, null, false)
        if (!isEditable) {
            itemBinding.tvText.visibility = View.VISIBLE
            itemBinding.checkBox.visibility = View.GONE
            itemBinding.tvText.text = gender
        } else {
            itemBinding.root.setPadding(getDimen(R.dimen.margin10), getDimen(R.dimen.margin10), getDimen(R.dimen.margin10), getDimen(R.dimen.margin10))
            itemBinding.tvText.visibility = View.GONE
            itemBinding.checkBox.visibility = View.VISIBLE
        }
        itemBinding.checkBox.text = gender
        // The checked state is set before the listener is attached, so this initial value is not
        // treated as a user change.
        itemBinding.checkBox.isChecked = arrSelectedGender.contains(position)
        itemBinding.checkBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                if (arrSelectedGender.contains(position).not()) arrSelectedGender.add(position)
            } else if (arrSelectedGender.contains(position)) arrSelectedGender.remove(position)
        }
        return itemBinding.root
    }

    /**
     * Type 0 preselects the first entry and only closes on OK. Any other type preselects the entry
     * matching the current label, or none when indexOf returns -1. On OK it stores the checked
     * position as the user's gender code and shows that label.
     */
    private fun showGenderDialog(type: Int) {
        val checked = if (type == 0) 0 else {
            genderArray.indexOf(binding.personalBinding.tvUserGender.text)
        }
        AlertDialog.Builder(this)
            .setSingleChoiceItems(genderArray, checked, null)
            .setTitle(getString(R.string.iAmLookingFor))
            .setPositiveButton(R.string.text_okay) { dialog, which ->
                dialog.dismiss()
                val listView: ListView = (dialog as AlertDialog).listView
                if (type != 0) {
                    settingViewMode.saveSettingRequest.userGender = listView.checkedItemPosition
                    binding.personalBinding.tvUserGender.text = genderArray[listView.checkedItemPosition]
                }
            }
            .show()
    }

    /**
     * The options are indexed to match the stored codes, 0 for No and 1 for Yes, so the checked
     * position is saved directly. The TextView's id picks the request field, and an id not listed
     * in the when only updates the text. Nothing happens in read-only mode.
     */
    private fun showYesNoDialog(current: Int, textView: TextView, title: String = "") {
        if (!isEditable) return
        val arr = arrayOf("No", "Yes")
        AlertDialog.Builder(this)
            .setSingleChoiceItems(arr, current, null)
            .setTitle(title)
            .setPositiveButton(R.string.text_okay) { dialog, which ->
                dialog.dismiss()
                val listView: ListView = (dialog as AlertDialog).listView
                textView.text = arr[listView.checkedItemPosition]
                when (textView.id) {
                    R.id.tvMarijuana -> {
                        settingViewMode.saveSettingRequest.marijuana = listView.checkedItemPosition
                    }
                    R.id.tvCovid -> {
                        settingViewMode.saveSettingRequest.covidVaccine = listView.checkedItemPosition
                    }
                    R.id.tvChildren -> {
                        settingViewMode.saveSettingRequest.children = listView.checkedItemPosition
                    }
                    R.id.tvSmoking -> {
                        settingViewMode.saveSettingRequest.smoking = listView.checkedItemPosition
                    }
                    R.id.tvDrinking -> {
                        settingViewMode.saveSettingRequest.drinking = listView.checkedItemPosition
                    }
                    R.id.tvDrugs -> {
                        settingViewMode.saveSettingRequest.drugs = listView.checkedItemPosition
                    }
                    R.id.tvPrefMarijuana -> {
                        settingViewMode.saveSettingRequest.prefMarijuana = listView.checkedItemPosition
                    }
                    R.id.tvPrefChildren -> {
                        settingViewMode.saveSettingRequest.prefChildren = listView.checkedItemPosition
                    }
                    R.id.tvPrefSmoking -> {
                        settingViewMode.saveSettingRequest.prefSmoking = listView.checkedItemPosition
                    }
                    R.id.tvPrefDrinking -> {
                        settingViewMode.saveSettingRequest.prefDrinking = listView.checkedItemPosition
                    }
                    R.id.tvPrefDrugs -> {
                        settingViewMode.saveSettingRequest.prefDrugs = listView.checkedItemPosition
                    }
                }
            }
            .show()
    }

    /**
     * Starts the save; the View parameter is not read.
     */
    fun applySettings(view: View) {
        callSaveSettingApi()
    }

    /**
     * LOADING shows the progress dialog. On SUCCESS the body's status must equal "success",
     * ignoring case: a match marks the data changed and closes the screen through onBackPressed,
     * so the result gets set. Any other body, including a null one, shows the server message or
     * the fallback string.
     */
    private fun handleSaveSettingsResponse(response: ApiResponse<SettingsResponse>) {
        when (response.status) {
            ApiResponse.Status.LOADING -> {
                progressDialog.show()
            }
            ApiResponse.Status.SUCCESS -> {
                progressDialog.dismiss()
                if (response.data?.status.equals("success", true)) {
                    dataChanged = true
                    onBackPressed()
                } else {
                    val error = response.data?.message ?: getString(R.string.internal_server_error)
                    Dialogs.simple(this, error).show()
                }
            }
            // On failure the progress dialog is dismissed and the error shown.
            ApiResponse.Status.ERROR -> {
                progressDialog.dismiss()
                Dialogs.simple(this, response.error?.message ?: getString(R.string.internal_server_error)).show()
            }
        }
    }

    /**
     * A result is returned only in editable mode after a successful change. It carries user, whose
     * pictures reflect the photo operations. The result is set before super so it is in place when
     * the activity finishes.
     */
    override fun onBackPressed() {
        if (isEditable && dataChanged) {
            setResult(Activity.RESULT_OK, Intent().apply { putExtra("user", user) })
        }
        super.onBackPressed()
    }

    /**
     * Shared by upload and edit. On success the returned picture list replaces all slots. response
     * must not be null, or the !! throws.
     */
    private fun handleAddPhotoResponse(response: ApiResponse<AddPhotoResponse>?) {
        when (response!!.status) {
            ApiResponse.Status.LOADING -> {
                progressDialog.show()
            }
            ApiResponse.Status.SUCCESS -> {
                progressDialog.dismiss()
                if (response.data?.status.equals("success", true)) {
                    dataChanged = true
                    // The response's picture list becomes the full picture set, and slots beyond
                    // its size are reset to empty.
                    loadImageSlider(response.data?.getPictures())
                } else {
                    val error = response.data?.message ?: getString(R.string.internal_server_error)
                    Dialogs.simple(this, error).show()
                }
            }
            ApiResponse.Status.ERROR -> {
                progressDialog.dismiss()
                val error = response.error?.message ?: getString(R.string.internal_server_error)
                Dialogs.simple(this, error).show()
            }
        }
    }

    /**
     * On success the picture is removed locally at the current slot, rather than by reloading from
     * the server.
     */
    private fun handleRemoveResponse(response: ApiResponse<GeneralResponse>?) {
        when (response!!.status) {
            ApiResponse.Status.LOADING -> {
                progressDialog.show()
            }
            ApiResponse.Status.SUCCESS -> {
                progressDialog.dismiss()
                if (response.data?.status.equals("success", true)) {
                    arrPictures.removeAt(currentPhotoPosition)
                    dataChanged = true
                    // A copy is passed because loadImageSlider clears arrPictures before adding
                    // the argument's items; passing the list itself would leave every slot empty.
                    loadImageSlider(ArrayList(arrPictures))
                } else {
                    val error = response.data?.message ?: getString(R.string.internal_server_error)
                    Dialogs.simple(this, error).show()
                }
            }
            ApiResponse.Status.ERROR -> {
                progressDialog.dismiss()
                val error = response.error?.message ?: getString(R.string.internal_server_error)
                Dialogs.simple(this, error).show()
            }
        }
    }

    /**
     * On success only the chosen picture is flagged as cover, so the next popup for that slot
     * hides the set-cover item. No images are redrawn.
     */
    private fun handleMakeCoverResponse(response: ApiResponse<AddPhotoResponse>?) {
        when (response!!.status) {
            ApiResponse.Status.LOADING -> {
                progressDialog.show()
            }
            ApiResponse.Status.SUCCESS -> {
                progressDialog.dismiss()
                if (response.data?.status.equals("success", true)) {
                    dataChanged = true
                    // With three pictures and slot 2 chosen, the flags end as [0, 0, 1].
                    // user.profilePictures is normally the same list as arrPictures, so the second
                    // write reaches the same objects.
                    for (i in 0 until arrPictures.size) {
                        arrPictures[i].isCover = 0
                        user.profilePictures?.get(i)?.isCover = 0
                    }
                    arrPictures[currentPhotoPosition].isCover = 1
                    user.profilePictures?.get(currentPhotoPosition)?.isCover = 1
                } else {
                    val error = response.data?.message ?: getString(R.string.internal_server_error)
                    Dialogs.simple(this, error).show()
                }
            }
            ApiResponse.Status.ERROR -> {
                progressDialog.dismiss()
                val error = response.error?.message ?: getString(R.string.internal_server_error)
                Dialogs.simple(this, error).show()
            }
        }
    }

    companion object {

        const val REQUEST_CODE_PROFILE_DETAILS = 4241
        /**
         * Editable screens start for a result under REQUEST_CODE_PROFILE_DETAILS. When a fragment
         * is given, the fragment starts the activity so its own onActivityResult receives the
         * result. Read-only screens start without a result. The User is passed as a serializable
         * extra, matching getSerializableExtra in initUI.
         */
        fun open(activity: Activity, user: User, isEditable: Boolean = true, fragment: Fragment? = null) {
            val intent = Intent(activity, ProfileDetailsActivity::class.java)
            intent.putExtra("user", user)
            intent.putExtra("isEditable", isEditable)

            if (isEditable) {

                if (fragment != null)
                    fragment.startActivityForResult(intent, REQUEST_CODE_PROFILE_DETAILS)
                else activity.startActivityForResult(intent, REQUEST_CODE_PROFILE_DETAILS)
            } else activity.startActivity(intent)
        }
    }
}
