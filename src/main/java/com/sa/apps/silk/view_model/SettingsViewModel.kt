/*
 * Drives the settings, account and subscription screens by turning each user action into one
 * UserRepository call whose result arrives through a dedicated LiveData field, created lazily on
 * first access. Every request carries appRepo.token; the GeneralRequest-based calls and updatePlan
 * also send that token passed through the shared Mcrypt instance. Saving settings is two-step:
 * callers fill saveSettingRequest field by field, then executeSaveSettings stamps the token and
 * submits it. A billing Purchase feeds either the plan update or the subscription-details lookup.
 */
package com.sa.apps.silk.view_model

import androidx.lifecycle.MutableLiveData

import com.android.billingclient.api.Purchase
import com.google.android.gms.maps.model.LatLng
import com.sa.apps.silk.crypt.Mcrypt
import com.sa.apps.silk.model.bean.requests.GeneralRequest
import com.sa.apps.silk.model.bean.requests.UpdatePackageRequest
import com.sa.apps.silk.model.bean.requests.UserLocationRequest
import com.sa.apps.silk.model.bean.responses.GeneralResponse
import com.sa.apps.silk.model.bean.responses.SettingsResponse
import com.sa.apps.silk.model.bean.responses.SubscriptionDetailsResponse
import com.sa.apps.silk.model.bean.responses.SubscriptionListResponse
import com.sa.apps.silk.model.remote.ApiResponse
import com.sa.apps.silk.model.repo.UserRepository

class SettingsViewModel(private val userRepository: UserRepository) : BaseViewModel() {
    /**
     * One instance reused for every encrypt(appRepo.token) call below.
     */
    val encrypter = Mcrypt()
    val settingsResponse by lazy { MutableLiveData<ApiResponse<SettingsResponse>>() }
    val subscriptionListResponse by lazy { MutableLiveData<ApiResponse<SubscriptionListResponse>>() }
    val planUpdateResponse by lazy { MutableLiveData<ApiResponse<SubscriptionListResponse>>() }
    val subscriptionDetailsResponse by lazy { MutableLiveData<ApiResponse<SubscriptionDetailsResponse>>() }
    val updateLocationResponse by lazy { MutableLiveData<ApiResponse<GeneralResponse>>() }
    val settingsSaveResponse by lazy { MutableLiveData<ApiResponse<SettingsResponse>>() }
    val logoutResponse by lazy { MutableLiveData<ApiResponse<GeneralResponse>>() }
    val deleteAccountResponse by lazy { MutableLiveData<ApiResponse<GeneralResponse>>() }
    val deactivateAccountResponse by lazy { MutableLiveData<ApiResponse<GeneralResponse>>() }
    /**
     * Mutable and kept across calls, so values set by the UI persist until replaced; assigning a
     * new SaveSettingRequest discards them.
     */
    var saveSettingRequest = SaveSettingRequest()


    fun executeGetSettings() {
        userRepository.callGetSettings(GeneralRequest(appRepo.token, encrypter.encrypt(appRepo.token)), settingsResponse)
    }

    fun executeSaveSettings() {
        // Token is set at send time so a request filled earlier still goes out with the current
        // token.
        saveSettingRequest.Token = appRepo.token
        userRepository.callSaveSettings(saveSettingRequest, settingsSaveResponse)
    }

    fun executeLogoutApi() {
        userRepository.callLogoutApi(GeneralRequest(appRepo.token, encrypter.encrypt(appRepo.token)), logoutResponse)
    }

    fun executeDeleteAccount() {
        userRepository.callDeleteAccountApi(GeneralRequest(appRepo.token, encrypter.encrypt(appRepo.token)), deleteAccountResponse)
    }

    fun executeDeactivateAccount() {
        userRepository.callDeActivateAccountApi(GeneralRequest(appRepo.token, encrypter.encrypt(appRepo.token)), deactivateAccountResponse)
    }

    /**
     * Returns the repository's own LiveData, so observers here see the same location updates as
     * any other holder of it.
     */
    fun getLocation(): MutableLiveData<LatLng> = userRepository.location

    fun getAllSubscriptionsList() {
        userRepository.callGetSubscription(GeneralRequest(appRepo.token, encrypter.encrypt(appRepo.token)), subscriptionListResponse)
    }

    fun updatePlan(purchase: Purchase, packageId: Int) {
        // The platform is sent as the fixed text android and the package id as a string, along
        // with the purchase's originalJson.
        userRepository.callUpdatePlan(UpdatePackageRequest(appRepo.token, "android", packageId.toString(), purchase.originalJson, encrypter.encrypt(appRepo.token)), planUpdateResponse)
    }

    fun getSubscriptionDetails(purchase: Purchase) {
        // Only the first product id of the purchase is looked up, together with its purchase
        // token.
        userRepository.callSubscriptionDetails("com.prince.silk", purchase.products[0], purchase.purchaseToken, subscriptionDetailsResponse)
    }

    /**
     * Coordinates go into the request as the given strings, with no parsing or range check here.
     */
    fun executeUpdateLocation(lat: String, lon: String) {
        userRepository.callUpdateLocation(UserLocationRequest(appRepo.token, lat, lon), updateLocationResponse)
    }

}
