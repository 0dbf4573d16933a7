/*
 * Shows and edits the user's account settings and handles the account actions: logout, delete,
 * deactivate, help and policy pages. On start it requests the saved settings. populateSettingsData
 * copies them into the ViewModel's saveSettingRequest and onto the widgets. After that, each
 * listener writes its own field of that same request as the user edits, and applySettings sends
 * the whole request. Each server call follows one pattern: the ViewModel call is started, then its
 * LiveData is observed with a field observer. The matching handle method shows the progress dialog
 * on LOADING and treats SUCCESS as done only when the body status equals "success", ignoring case.
 */
package com.sa.apps.silk.view.home.profile

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.location.Geocoder
import android.text.TextUtils
import android.view.View
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import com.google.android.gms.maps.model.LatLng
import com.innovattic.rangeseekbar.RangeSeekBar
import com.quickblox.sample.chat.kotlin.services.LoginService
import com.quickblox.sample.chat.kotlin.utils.SharedPrefsHelper
import com.sa.apps.silk.R
import com.sa.apps.silk.databinding.ActivitySettingsBinding
import com.sa.apps.silk.databinding.ItemGenderSelectBinding
import com.sa.apps.silk.model.bean.responses.GeneralResponse
import com.sa.apps.silk.model.bean.responses.Setting
import com.sa.apps.silk.model.bean.responses.SettingsResponse
import com.sa.apps.silk.model.remote.ApiConstant
import com.sa.apps.silk.model.remote.ApiResponse
import com.sa.apps.silk.utils.Dialogs
import com.sa.apps.silk.view.auth.LoginActivity
import com.sa.apps.silk.view.base.BaseActivity
import com.sa.apps.silk.view.web.WebViewActivity
import com.sa.apps.silk.view_model.SettingsViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.IOException
import java.util.Locale

/**
 * The public methods that take a View and return nothing have the signature a layout click handler
 * needs; the rest is private wiring and response handling.
 */
class SettingActivity : BaseActivity() {

    /**
     * saveSettingRequest on this ViewModel is the one mutable request every listener below writes
     * into, so a save sends whatever the widgets last set.
     */
    private val settingViewMode: SettingsViewModel by viewModel()
    private lateinit var binding: ActivitySettingsBinding
    /**
     * Observers are kept as fields so the same instance is passed on every observe call; LiveData
     * ignores a repeat registration of the same observer with the same owner, so pressing a button
     * twice does not add a second handler.
     */
    private val settingsResponseObserver = Observer<ApiResponse<SettingsResponse>> { handleGetSettingsResponse(it) }
    private val settingsSaveResponseObserver = Observer<ApiResponse<SettingsResponse>> { handleSaveSettingsResponse(it) }
    private val logoutResponseObserver = Observer<ApiResponse<GeneralResponse>> { handleLogoutResponse(it) }
    /**
     * Delete reuses the logout handler, so a successful delete signs out and returns to login
     * exactly as logout does.
     */
    private val deleteAccountObserver = Observer<ApiResponse<GeneralResponse>> { handleLogoutResponse(it) }
    private val deactivateAccountObserver = Observer<ApiResponse<GeneralResponse>> { handleDeactivateResponse(it) }
    private val locationObserver = Observer<LatLng> { handleLocation(it) }
    /**
     * Loaded in initUI; a position in this array is the numeric gender code used by userGender and
     * prefGender.
     */
    private lateinit var genderArray: Array<String>
    /**
     * Positions in genderArray of the checked preferred genders; the checkbox listener adds and
     * removes by value and checks membership first, so no position appears twice.
     */
    private val arrSelectedGender = ArrayList<Int>()


    override fun getLayout(): Int {
        return R.layout.activity_settings
    }

    /**
     * binding must be assigned before anything reads it, and genderArray must be loaded before
     * initActions, because refreshGendersList iterates it; the settings request is started first,
     * and its result arrives later through the observer.
     */
    override fun initUI(binding: ViewDataBinding?) {
        this.binding = binding as ActivitySettingsBinding
        genderArray = resources.getStringArray(R.array.genderArray)
        callGetSettingsApi()
        initActions()
        settingViewMode.getLocation().observe(this, locationObserver)
    }

    /**
     * With no location known yet, the picker opens at 0.0, 0.0; the chosen point comes back
     * through onActivityResult.
     */
    fun openPlacePicker(v: View) {
        MapsActivity.openForResult(
            this,
            settingViewMode.getLocation().value?.latitude ?: 0.0,
            settingViewMode.getLocation().value?.longitude ?: 0.0
        )
    }


    /**
     * prefGender is only written at save time, from arrSelectedGender; every other field is
     * already in the request.
     */
    fun applySettings(view: View) {
        callSaveSettingApi()

    }

    fun onUpgradeButtonClick(view: View) {
        UpgradeActivity.open(this)
    }

    fun logout(view: View) {
        AlertDialog.Builder(this)
            .setTitle("Logout")
            .setMessage("Are you sure you want to logout?")
            .setPositiveButton("Ok") { di, _ ->
                di.dismiss()
                // Each confirm dialog is dismissed before its call starts, so the progress dialog
                // shown on LOADING is not drawn under it.
                callLogoutApi()
            }
            .setNegativeButton("Cancel") { di, _ ->
                di.dismiss()
            }.show()
    }

    fun deleteAccount(view: View) {
        AlertDialog.Builder(this)
            .setTitle("Delete Account")
            .setMessage("Are you sure you want to Delete your account?")
            .setPositiveButton("Ok") { di, _ ->
                di.dismiss()
                callDeleteAccountApi()
            }
            .setNegativeButton("Cancel") { di, _ ->
                di.dismiss()
            }.show()
    }

    fun openWebView(view: View) {
        // The clicked row's id selects the page title and URL; help opens an email chooser
        // instead, and any other id does nothing.
        when (view.id) {
            R.id.community -> WebViewActivity.open(this, getString(R.string.communityGuideLines), ApiConstant.COMMUNITY_GUIDELINES_URL)
            R.id.help -> openHelpSupportIntent()
            R.id.privacy -> WebViewActivity.open(this, getString(R.string.privacyPolicy), ApiConstant.PRIVACY_POLICY_URL)
            R.id.safty -> WebViewActivity.open(this, getString(R.string.saftyTips), ApiConstant.SAFTY_URL)
            R.id.terms -> WebViewActivity.open(this, getString(R.string.termsService), ApiConstant.TERMS_URL)
            R.id.trademark -> WebViewActivity.open(this, getString(R.string.trademarks), ApiConstant.TRADE_MARK_URL)
        }
    }



    private fun openHelpSupportIntent(){
        // A send intent with type message/rfc822 goes through a chooser; if no app can take it,
        // ActivityNotFoundException is caught and a toast explains why.
        val i = Intent(Intent.ACTION_SEND)
        i.putExtra(Intent.EXTRA_EMAIL  , arrayOf("support@mail.example"))
        i.putExtra(Intent.EXTRA_SUBJECT, "Help & Support: Android")
        i.putExtra(Intent.EXTRA_TEXT   , android.R.id.message)
        i.type = "message/rfc822"
        try {
            startActivity(Intent.createChooser(i, "Write to Support Using..."))
        } catch ( ex: ActivityNotFoundException) {
            ex.printStackTrace()
            Toast.makeText(this,"Email App Not Found. To Write to Help & Support, Please Install Any Email App", Toast.LENGTH_LONG).show()
        }

    }

    fun deactivateAccount(view: View) {
        AlertDialog.Builder(this)
            .setTitle("Deactivate Account")
            .setMessage("Are you sure you want to Deactivate your account?")
            .setPositiveButton("Ok") { di, _ ->
                di.dismiss()
                callDeactivateAccountApi()
            }
            .setNegativeButton("Cancel") { di, _ ->
                di.dismiss()
            }.show()
    }


    //region Helper Methode
    private fun initActions() {
        binding.barDistance.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Runs for both user drags and code-set progress, so populateSettingsData setting
            // barDistance also rewrites distance; progress 25 is stored as "25.0".
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Expects a checked radio button in grpDistance, since its text is read;
                // populateSettingsData always checks one.
                val selectedRadioButton = findViewById<RadioButton>(binding.grpDistance.checkedRadioButtonId)
                binding.tvDistance.text = "$progress ${selectedRadioButton.text}"
                settingViewMode.saveSettingRequest.distance = progress.toDouble().toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}

        })

        binding.grpDistance.setOnCheckedChangeListener { group, checkedId ->
            val selectedRadioButton = findViewById<RadioButton>(checkedId)
            binding.tvDistance.text = "${binding.barDistance.progress}${selectedRadioButton.text}"
            // The unit code is the button's tag parsed as Int; a tag that is not a number gives a
            // null distUnit.
            settingViewMode.saveSettingRequest.distUnit = selectedRadioButton.tag.toString().toIntOrNull()

        }

        binding.rangeBarAge.setSeekBarChangeListener(object : RangeSeekBar.SeekBarChangeListener {
            override fun onStoppedSeeking() {

            }

            // Thumb values are offsets from the minimum age of 18
            override fun onValueChanged(minValue: Int, maxValue: Int) {
                // Example: thumbs 7 and 22 become ages 25 and 40, shown as "25-40" and stored as
                // minAge 25, maxAge 40.
                binding.tvAgeRange.text = "${minValue + 18}-${maxValue + 18}"
                settingViewMode.saveSettingRequest.minAge = minValue + 18
                settingViewMode.saveSettingRequest.maxAge = maxValue + 18


            }

            override fun onStartedSeeking() {

            }
        })

        binding.tvUserGender.setOnClickListener {
            showGenderDialog(1)
        }

        binding.swNotification.setOnCheckedChangeListener { buttonView, isChecked ->
            settingViewMode.saveSettingRequest.notifications = if (isChecked) 1 else 0
        }

        binding.onBack.setOnClickListener {
            onBackPressed()
        }

        // Builds the checkboxes with nothing selected; they are rebuilt once the fetched settings
        // fill arrSelectedGender.
        refreshGendersList()
    }

    private fun refreshGendersList() {
        // Removing and re-adding every checkbox is how a change to arrSelectedGender reaches the
        // screen, because the boxes hold no link back to it.
        binding.genderContainer.removeAllViews()
        genderArray.forEachIndexed { index, gender ->
            binding.genderContainer.addView(getGenderCheckBox(gender, index))
        }
    }

    private fun getGenderCheckBox(gender: String, index: Int): View {
        val chkBinding = DataBindingUtil.inflate<ItemGenderSelectBinding>(
            layoutInflater,
            R.layout.item_gender_select,
            null,
            false
        )
        chkBinding.checkBox.text = gender
        // isChecked is set before the listener is attached, so the initial state never adds to or
        // removes from arrSelectedGender.
        chkBinding.checkBox.isChecked = arrSelectedGender.contains(index)
        chkBinding.checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                if (!arrSelectedGender.contains(index)) {
                    arrSelectedGender.add(index)
                }
            } else {
                if (arrSelectedGender.contains(index)) {
                    arrSelectedGender.remove(index)
                }

            }
        }
        return chkBinding.root
    }

    /**
     * Only type 1 is passed here; for a nonzero type the current label chooses the preselected row
     * and a pick updates userGender.
     */
    private fun showGenderDialog(type: Int) {
        // indexOf returns -1 when the label matches no entry, and the dialog then opens with
        // nothing preselected; OK without a choice changes nothing.
        val checkedPosition = if (type != 0) genderArray.indexOf(binding.tvUserGender.text) else 0
        AlertDialog.Builder(this)
            .setSingleChoiceItems(genderArray, checkedPosition, null)
            .setPositiveButton(R.string.text_okay) { di, _ ->
                di.dismiss()
                (di as AlertDialog).apply {
                    // Read from the dialog's list after dismiss; -1 means no row was chosen, and
                    // the check below then skips the update.
                    val position: Int = listView.checkedItemPosition
                    if (type != 0 && position >= 0) {
                        // The picked position itself is the gender code; no lookup table sits
                        // between list and request.
                        settingViewMode.saveSettingRequest.userGender = position
                        binding.tvUserGender.text = genderArray[position]
                    }
                }
            }.show()
    }

    private fun updateLocationText(lat: Double, lon: Double) {
        // getFromLocation blocks while it looks up one address. The first result gives "locality ,
        // countryName". An empty or null result leaves the text as it was, and an IOException ends
        // in a toast.
        val geocoder = Geocoder(this, Locale.getDefault())
        try {
            val addresses = geocoder.getFromLocation(lat, lon, 1)
            if (addresses != null && addresses.size > 0) {
                binding.tvLocation.text = "${addresses[0].locality} , ${addresses[0].countryName}"
            }
        } catch (e: IOException) {
            e.printStackTrace()
            Toast.makeText(this, "Location : EXCEPTION", Toast.LENGTH_LONG).show()
        }
    }

    private fun populateSettingsData(setting: Setting) {
        // Every server field is copied into the request first, so a save without edits sends the
        // same values back.
        settingViewMode.saveSettingRequest.apply {
            notifications = setting.notifications
            minAge = setting.minAge
            maxAge = setting.maxAge
            distUnit = setting.distUnit
            distance = setting.distance
            location = setting.location
            locationLat = setting.locationLat
            locationLon = setting.locationLon
            prefGender = setting.prefGender
            userGender = setting.userGender
        }

        binding.swNotification.isChecked = setting.notifications == 1
        binding.tvAgeRange.text = "${setting.minAge}-${setting.maxAge}"

        var prefGenderArray: ArrayList<Int> = arrayListOf()

        setting.prefGender?.let {
            if (it.isNotEmpty()) {
                // Example: "0,2" becomes [0, 2], so the first and third checkboxes are checked;
                // null or empty leaves the list empty.
                prefGenderArray = setting.prefGender?.split(",")?.mapTo(ArrayList()) { Integer.parseInt(it) } as ArrayList<Int>
            }
        }

        arrSelectedGender.clear()
        arrSelectedGender.addAll(prefGenderArray)
        refreshGendersList()

        // setting.userGender is used directly as a position in genderArray.
        binding.tvUserGender.text = genderArray[setting.userGender]
        // distUnit 1 is labelled Km and any other value Miles; a null distance shows as 0.
        binding.tvDistance.text = "${setting.distance ?: 0}${if (setting.distUnit == 1) "Km" else "Miles"}"
        binding.barDistance.progress = if (!setting.distance.isNullOrBlank()) setting.distance!!.toDouble().toInt() else 0
        // Radio buttons are found by a tag equal to distUnit as text, so the layout tags must hold
        // the same numbers the server uses. A unit with no button (null) is Miles, as shown above.
        val radioButton = binding.grpDistance.findViewWithTag<RadioButton>(setting.distUnit.toString()) ?: binding.rbMiles
        binding.grpDistance.check(radioButton.id)

        // The bar spans 62 steps above 18, that is ages 18 to 80, and minRange 1 keeps the thumbs
        // at least a year apart. max is set before the thumbs so they fit, and missing ages fall
        // back to 18 and 80, giving thumbs 0 and 62.
        binding.rangeBarAge.max = 62
        binding.rangeBarAge.minRange = 1
        binding.rangeBarAge.minThumbValue = (setting.minAge ?: 18) - 18
        binding.rangeBarAge.maxThumbValue = (setting.maxAge ?: 80) - 18
    }


    //endregion

    //region Api call
    private fun callLogoutApi() {
        // The call is started before observing; if the response is already set when the observer
        // attaches, LiveData delivers that latest value straight away.
        settingViewMode.executeLogoutApi()
        settingViewMode.logoutResponse.observe(this, logoutResponseObserver)
    }

    private fun callDeleteAccountApi() {
        settingViewMode.executeDeleteAccount()
        settingViewMode.deleteAccountResponse.observe(this, deleteAccountObserver)
    }

    private fun callDeactivateAccountApi() {
        settingViewMode.executeDeactivateAccount()
        settingViewMode.deactivateAccountResponse.observe(this, deactivateAccountObserver)
    }

    private fun callSaveSettingApi() {
        // Example: checked positions [0, 2] become "0,2"; no checked box gives an empty string.
        settingViewMode.saveSettingRequest.prefGender = TextUtils.join(",", arrSelectedGender) ?: ""
        settingViewMode.executeSaveSettings()
        settingViewMode.settingsSaveResponse.observe(this, settingsSaveResponseObserver)
    }

    private fun callGetSettingsApi() {
        settingViewMode.executeGetSettings()
        settingViewMode.settingsResponse.observe(this, settingsResponseObserver)
    }

    //endregion

    //region Api Response Handler
    private fun handleGetSettingsResponse(response: ApiResponse<SettingsResponse>) {
        // ERROR only closes the progress dialog, so a failed fetch leaves the widgets at their
        // layout defaults with no message shown.
        when (response.status) {
            ApiResponse.Status.LOADING -> progressDialog.show()
            ApiResponse.Status.SUCCESS -> {
                progressDialog.dismiss()
                if (response.data?.status.equals("success", true)) {
                    response.data?.setting?.let { populateSettingsData(it) }
                } else {
                    Dialogs.simple(this, response.data?.message ?: getString(R.string.internal_server_error)).show()
                }
            }
            ApiResponse.Status.ERROR -> progressDialog.dismiss()
        }
    }

    private fun handleSaveSettingsResponse(response: ApiResponse<SettingsResponse>) {
        when (response.status) {
            ApiResponse.Status.LOADING -> progressDialog.show()
            ApiResponse.Status.SUCCESS -> {
                progressDialog.dismiss()
                if (response.data?.status.equals("success", true)) {
                    // A successful save closes the screen; a failure keeps it open with the
                    // server's message or the generic error.
                    finish()
                } else {
                    Dialogs.simple(this, response.data?.message ?: getString(R.string.internal_server_error)).show()
                }
            }
            ApiResponse.Status.ERROR -> {
                progressDialog.dismiss()
                Dialogs.simple(this, response.error?.message ?: getString(R.string.internal_server_error)).show()
            }
        }
    }

    private fun handleLogoutResponse(response: ApiResponse<GeneralResponse>) {
        when (response.status) {
            ApiResponse.Status.LOADING -> progressDialog.show()
            ApiResponse.Status.SUCCESS -> {
                progressDialog.dismiss()
                if (response.data?.status.equals("success", true)) {
                    // Signs out of the chat service and drops its stored user before opening
                    // login, so the next session starts without the old chat login.
                    LoginService.logout(this)
                    SharedPrefsHelper.removeQbUser()
                    LoginActivity.open(this, true)
                    finish()
                } else {
                    Dialogs.simple(this, response.data?.message ?: getString(R.string.internal_server_error)).show()
                }
            }
            ApiResponse.Status.ERROR -> progressDialog.dismiss()
        }
    }

    private fun handleDeactivateResponse(response: ApiResponse<GeneralResponse>) {
        when (response.status) {
            ApiResponse.Status.LOADING -> progressDialog.show()
            ApiResponse.Status.SUCCESS -> {
                progressDialog.dismiss()
                if (response.data?.status.equals("success", true)) {
                    // Deactivation only opens login and closes this screen; the chat logout and
                    // stored-user removal done for logout are not done here.
                    LoginActivity.open(this, true)
                    finish()
                } else {
                    Dialogs.simple(this, response.data?.message ?: getString(R.string.internal_server_error)).show()
                }
            }
            ApiResponse.Status.ERROR -> progressDialog.dismiss()
        }
    }

    private fun handleLocation(location: LatLng?) {
        // A null value is ignored; otherwise the coordinates go into the request and the place
        // label is looked up again.
        location?.let {
            settingViewMode.saveSettingRequest.apply {
                locationLat = it.latitude
                locationLon = it.longitude
            }
            updateLocationText(it.latitude, it.longitude)
        }
    }

    //endregion

    companion object {
        /**
         * Starts the screen with a plain intent; no extras are read, as the settings come from the
         * server.
         */
        fun open(activity: Activity) = activity.startActivity(Intent(activity, SettingActivity::class.java))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for REQUEST_CODE_LOCATION_PICKER carries coordinates, read from the
        // "lat" and "lng" extras.
        if (requestCode == MapsActivity.REQUEST_CODE_LOCATION_PICKER && resultCode == Activity.RESULT_OK) {
            // Any missing extra falls back to 0.0.
            updateLocation(data!!.getDoubleExtra("lat", 0.0), data.getDoubleExtra("lng", 0.0))
        }
    }

    private fun updateLocation(lat: Double, lng: Double) {
        // postValue goes to the location LiveData, so locationObserver later runs handleLocation,
        // which fills locationLat and locationLon and the label; the server update is a separate
        // call.
        settingViewMode.getLocation().postValue(LatLng(lat, lng))
        settingViewMode.executeUpdateLocation(lat.toString(), lng.toString())
        settingViewMode.updateLocationResponse.observe(this, updateLocationObserver)
    }

    /**
     * Declared below its use in updateLocation, but it is a property, so it is set when the
     * activity is built, before any click can lead here.
     */
    private val updateLocationObserver = Observer<ApiResponse<GeneralResponse>> { handleUpdateLocationResponse(it!!) }
    private fun handleUpdateLocationResponse(response: ApiResponse<GeneralResponse>) {
        when (response.status) {
            ApiResponse.Status.LOADING -> progressDialog.show()
            ApiResponse.Status.SUCCESS -> {
                progressDialog.dismiss()
                // Nothing more is needed on success, because the location LiveData has already
                // updated the request and the label.
                if (response.data?.status.equals("success", true)) {

                } else {
                    Dialogs.simple(this, response.data?.message ?: getString(R.string.internal_server_error)).show()
                }
            }
            ApiResponse.Status.ERROR -> {
                progressDialog.hide()
                Dialogs.simple(this, response.error?.message ?: getString(R.string.internal_server_error)).show()
            }
        }
    }
}
