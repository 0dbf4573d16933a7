/*
 * Wraps each account, profile, photo, search, matching and subscription request behind one method.
 * Each method builds an anonymous DataFetchCall, supplies the network call through createCallAsync
 * and starts it with execute, leaving the caller's MutableLiveData to carry the outcome. Most
 * request objects are flattened by reflectionUtil.convertPojoToMap before reaching apiServices,
 * while photo uploads build multipart parts and a few calls build their own map or URL. The
 * saveResult overrides are where responses touch shared state: login and profile fetch save the
 * user to preferences, logout and account deletion clear it, and settings, favourite and block
 * calls post true on the shared change signals. Every call returns null from loadFromDB and false
 * from shouldFetchFromDB.
 */
package com.sa.apps.silk.model.repo

import androidx.lifecycle.MutableLiveData
import com.google.android.gms.maps.model.LatLng
import com.sa.apps.silk.model.bean.User
import com.sa.apps.silk.model.bean.requests.AboutmeRequest
import com.sa.apps.silk.model.bean.requests.AddProfilePhotoRequest
import com.sa.apps.silk.model.bean.requests.BlockUserRequest
import com.sa.apps.silk.model.bean.requests.DisLikeRequest
import com.sa.apps.silk.model.bean.requests.EditProfilePhotoRequest
import com.sa.apps.silk.model.bean.requests.GeneralRequest
import com.sa.apps.silk.model.bean.requests.LikeRequest
import com.sa.apps.silk.model.bean.requests.LoginRequest
import com.sa.apps.silk.model.bean.requests.MakeCoverPhotoRequest
import com.sa.apps.silk.model.bean.requests.MakeFavUserRequest
import com.sa.apps.silk.model.bean.requests.NearByRequest
import com.sa.apps.silk.model.bean.requests.SearchRequest
import com.sa.apps.silk.model.bean.requests.SetChatIdRequest
import com.sa.apps.silk.model.bean.requests.SignUpRequest
import com.sa.apps.silk.model.bean.requests.UpdatePackageRequest
import com.sa.apps.silk.model.bean.requests.UserLocationRequest
import com.sa.apps.silk.model.bean.responses.AddPhotoResponse
import com.sa.apps.silk.model.bean.responses.GeneralResponse
import com.sa.apps.silk.model.bean.responses.LoginResponse
import com.sa.apps.silk.model.bean.responses.PeopleDetailResponse
import com.sa.apps.silk.model.bean.responses.SearchPeopleResponse
import com.sa.apps.silk.model.bean.responses.SettingsResponse
import com.sa.apps.silk.model.bean.responses.SignUpResponse
import com.sa.apps.silk.model.bean.responses.SubscriptionDetailsResponse
import com.sa.apps.silk.model.bean.responses.SubscriptionListResponse
import com.sa.apps.silk.model.bean.responses.UserProfileResponse
import com.sa.apps.silk.model.local.preference.PreferenceConstants
import com.sa.apps.silk.model.local.preference.PreferenceHelper
import com.sa.apps.silk.model.remote.ApiResponse
import com.sa.apps.silk.model.remote.ApiServices
import com.sa.apps.silk.model.remote.DataFetchCall
import com.sa.apps.silk.model.remote.ReflectionUtil
import com.sa.apps.silk.view_model.SaveSettingRequest
import com.quickblox.sample.chat.kotlin.utils.chat.ChatHelper
import com.quickblox.sample.chat.kotlin.utils.qb.QbDialogHolder
import com.quickblox.sample.chat.kotlin.utils.qb.callback.QbEntityCallbackImpl
import com.quickblox.users.QBUsers
import kotlinx.coroutines.Deferred
import okhttp3.MultipartBody
import org.koin.core.KoinComponent
import org.koin.core.inject
import retrofit2.Response

/**
 * Preferences hold the logged-in user and the stored credentials, and apiServices is what each
 * createCallAsync calls. KoinComponent is what lets reflectionUtil be injected instead of passed
 * to the constructor.
 */
class UserRepository(internal val apiServices: ApiServices,
                     internal val preferences: PreferenceHelper
) : KoinComponent {
    /**
     * Koin's inject is lazy, so ReflectionUtil is resolved on first use inside a createCallAsync.
     * A definition for it must be registered by then.
     */
    internal val reflectionUtil: ReflectionUtil by inject()
    /**
     * Posted true after every settings save and after a successful block. postValue can be called
     * from any thread, and several posts made before the main thread runs may reach observers as
     * one delivery.
     */
    val settingChangedLiveData: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Posted true whenever the favourite or unfavourite saveResult runs, with no status check, and
     * after a successful block.
     */
    val isFavListChanged: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * A LatLng shared through the repository instance. This class never writes it; values are set
     * and read by callers.
     */
    val location: MutableLiveData<LatLng> = MutableLiveData()

    /**
     * The request is flattened to a map for loginAsync. On a success status, saveResult stores the
     * session that geLoggedInUser and later calls read.
     */
    fun callLoginApi(loginRequest: LoginRequest, responseLiveData: MutableLiveData<ApiResponse<LoginResponse>>) {
        object : DataFetchCall<LoginResponse>(responseLiveData) {
            override fun createCallAsync(): Deferred<Response<LoginResponse>> {
                return apiServices.loginAsync(reflectionUtil.convertPojoToMap(loginRequest))
            }

            override fun saveResult(result: LoginResponse) {
                // The comparison ignores case, so "Success" and "SUCCESS" both match. Any other
                // status leaves preferences exactly as they were.
                if (result.status.equals("success", ignoreCase = true)) {

                    preferences.set("token", result.token)
                    // getProfile() must be non-null on a success status. The !! turns a missing
                    // profile into a NullPointerException inside saveResult.
                    preferences.saveUser(result.getProfile()!!)
                    // Email and password are taken from the outgoing request, not the response, so
                    // the stored values are what the user entered.
                    preferences.set(PreferenceConstants.KEY_EMAIL, loginRequest.email)
                    preferences.set(PreferenceConstants.KEY_PASSWORD, loginRequest.password)
                }
            }

            /**
             * Together with shouldFetchFromDB returning false, these overrides offer no cached
             * value. The same pair appears in every call below.
             */
            override fun loadFromDB(): LoginResponse? = null

            override fun shouldFetchFromDB(): Boolean = false
        }.execute()
    }


    /**
     * The empty saveResult means sign-up writes nothing to preferences. The response is left to
     * what DataFetchCall does with responseLiveData.
     */
    fun callSignUpApi(signUpRequest: SignUpRequest, responseLiveData: MutableLiveData<ApiResponse<SignUpResponse>>) {
        object : DataFetchCall<SignUpResponse>(responseLiveData) {
            override fun createCallAsync(): Deferred<Response<SignUpResponse>> {
                return apiServices.signUpAsync(reflectionUtil.convertPojoToMap(signUpRequest))
            }

            override fun saveResult(result: SignUpResponse) {
            }

            override fun loadFromDB(): SignUpResponse? = null

            override fun shouldFetchFromDB(): Boolean = false
        }.execute()
    }

    /**
     * Unlike most calls, the raw username string goes straight to forgotPasswordAsync with no map
     * conversion.
     */
    fun callForgotApi(username: String, responseLiveData: MutableLiveData<ApiResponse<GeneralResponse>>) {
        object : DataFetchCall<GeneralResponse>(responseLiveData) {
            override fun createCallAsync(): Deferred<Response<GeneralResponse>> {
                return apiServices.forgotPasswordAsync(username)
            }

            override fun saveResult(result: GeneralResponse) {

            }

            override fun loadFromDB(): GeneralResponse? = null

            override fun shouldFetchFromDB(): Boolean = false
        }.execute()
    }


    /**
     * Refreshes the stored user. On a success status the returned profile is passed to saveUser,
     * the same store that callLoginApi fills and geLoggedInUser reads.
     */
    fun callGetProfile(
            generalRequest: GeneralRequest,
            profileResponse: MutableLiveData<ApiResponse<UserProfileResponse>>
    ) {
        object : DataFetchCall<UserProfileResponse>(profileResponse) {
            override fun createCallAsync(): Deferred<Response<UserProfileResponse>> {
                return apiServices.getProfileAsync(reflectionUtil.convertPojoToMap(generalRequest))
            }

            override fun saveResult(result: UserProfileResponse) {
                if (result.status.equals("success", ignoreCase = true)) {
                    // A success status with a null profile throws here because of !!.
                    preferences.saveUser(result.profile!!)
                }
            }

            override fun loadFromDB(): UserProfileResponse? = null

            override fun shouldFetchFromDB(): Boolean = false

        }.execute()

    }


    /**
     * Fetch only: the settings are not stored here. Compare callSaveSettings, which raises
     * settingChangedLiveData.
     */
    fun callGetSettings(
            generalRequest: GeneralRequest,
            settingsResponse: MutableLiveData<ApiResponse<SettingsResponse>>
    ) {
        object : DataFetchCall<SettingsResponse>(settingsResponse) {
            override fun createCallAsync(): Deferred<Response<SettingsResponse>> {
                return apiServices.getSettingsAsync(reflectionUtil.convertPojoToMap(generalRequest))
            }

            override fun saveResult(result: SettingsResponse) {
            }

            override fun loadFromDB(): SettingsResponse? = null

            override fun shouldFetchFromDB(): Boolean = false

        }.execute()

    }

    /**
     * The subscription list passes through to the caller without being stored.
     */
    fun callGetSubscription(
        generalRequest: GeneralRequest,
        profileResponse: MutableLiveData<ApiResponse<SubscriptionListResponse>>
    ) {
        object : DataFetchCall<SubscriptionListResponse>(profileResponse) {
            override fun createCallAsync(): Deferred<Response<SubscriptionListResponse>> {
                return apiServices.getSubscriptionList(reflectionUtil.convertPojoToMap(generalRequest))
            }

            override fun saveResult(result: SubscriptionListResponse) {
            }

            override fun loadFromDB(): SubscriptionListResponse? = null

            override fun shouldFetchFromDB(): Boolean = false

        }.execute()

    }


    /**
     * Sends the whole SaveSettingRequest as a map. Observers of settingChangedLiveData are told to
     * reload once any response reaches saveResult.
     */
    fun callSaveSettings(
            settingRequest: SaveSettingRequest,
            settingsResponse: MutableLiveData<ApiResponse<SettingsResponse>>
    ) {
        object : DataFetchCall<SettingsResponse>(settingsResponse) {
            override fun createCallAsync(): Deferred<Response<SettingsResponse>> {
                return apiServices.updateSettingsAsync(reflectionUtil.convertPojoToMap(settingRequest))
            }

            override fun saveResult(result: SettingsResponse) {
                // No status check, so the signal fires whatever the status field holds.
                settingChangedLiveData.postValue(true)
            }

            override fun loadFromDB(): SettingsResponse? = null

            override fun shouldFetchFromDB(): Boolean = false

        }.execute()

    }

    /**
     * Nothing here updates the stored user. In this class only callGetProfile and callLoginApi
     * write it back to preferences.
     */
    fun callUpdateAboutme(
            aboutMe: AboutmeRequest,
            aboutMeResponse: MutableLiveData<ApiResponse<GeneralResponse>>
    ) {
        object : DataFetchCall<GeneralResponse>(aboutMeResponse) {
            override fun createCallAsync(): Deferred<Response<GeneralResponse>> {
                return apiServices.updateAboutMeAsync(reflectionUtil.convertPojoToMap(aboutMe))
            }

            override fun saveResult(result: GeneralResponse) {
            }

            override fun loadFromDB(): GeneralResponse? = null

            override fun shouldFetchFromDB(): Boolean = false

        }.execute()

    }

    /**
     * Reports a position to the server. The location field of this repository is neither read nor
     * written by this call.
     */
    fun callUpdateLocation(
            locationRequest: UserLocationRequest,
            locationResponse: MutableLiveData<ApiResponse<GeneralResponse>>
    ) {
        object : DataFetchCall<GeneralResponse>(locationResponse) {
            override fun createCallAsync(): Deferred<Response<GeneralResponse>> {
                return apiServices.updateUserLocationAsync(reflectionUtil.convertPojoToMap(locationRequest))
            }

            override fun saveResult(result: GeneralResponse) {
            }

            override fun loadFromDB(): GeneralResponse? = null

            override fun shouldFetchFromDB(): Boolean = false

        }.execute()

    }

    /**
     * Uploads a new photo as multipart data rather than as a converted map. The response type is
     * shared with the edit and cover calls.
     */
    fun callUpdateAppProfilePhoto(
            request: AddProfilePhotoRequest,
            photoResponse: MutableLiveData<ApiResponse<AddPhotoResponse>>
    ) {
        object : DataFetchCall<AddPhotoResponse>(photoResponse) {
            override fun createCallAsync(): Deferred<Response<AddPhotoResponse>> {

                // addProfileImageAsync takes a list of parts. The file part goes first, then the
                // token as a plain form field.
                val list = mutableListOf<MultipartBody.Part>()

                // prepareFilePart wraps request.imageFile under the form name "picture".
                list.add(reflectionUtil.prepareFilePart("picture", request.imageFile))

                // The token is sent as its own form-data part next to the file, because this
                // request has no converted map to carry it.
                list.add(MultipartBody.Part.createFormData("token", request.token))

                return apiServices.addProfileImageAsync(list)
            }

            override fun saveResult(result: AddPhotoResponse) {
            }

            override fun loadFromDB(): AddPhotoResponse? = null

            override fun shouldFetchFromDB(): Boolean = false

        }.execute()

    }

    /**
     * Same multipart shape as callUpdateAppProfilePhoto, with an extra picture_id part naming the
     * existing photo being edited.
     */
    fun callUpdateEditProfilePhoto(
            request: EditProfilePhotoRequest,
            photoResponse: MutableLiveData<ApiResponse<AddPhotoResponse>>
    ) {
        object : DataFetchCall<AddPhotoResponse>(photoResponse) {
            override fun createCallAsync(): Deferred<Response<AddPhotoResponse>> {

                val list = mutableListOf<MultipartBody.Part>()

                list.add(reflectionUtil.prepareFilePart("picture", request.imageFile))

                list.add(MultipartBody.Part.createFormData("token", request.token))

                // Form-data values are strings, so the id is sent through toString. For example,
                // id 42 is sent as "42".
                list.add(MultipartBody.Part.createFormData("picture_id", request.id.toString()))


                return apiServices.editProfileImageAsync(list)
            }

            override fun saveResult(result: AddPhotoResponse) {
            }

            override fun loadFromDB(): AddPhotoResponse? = null

            override fun shouldFetchFromDB(): Boolean = false

        }.execute()

    }

    /**
     * Returns an AddPhotoResponse but uploads no file. Only the converted MakeCoverPhotoRequest
     * map is sent.
     */
    fun callSetAsCover(request: MakeCoverPhotoRequest, response: MutableLiveData<ApiResponse<AddPhotoResponse>>) {
        object : DataFetchCall<AddPhotoResponse>(response) {
            override fun createCallAsync(): Deferred<Response<AddPhotoResponse>> {
                return apiServices.makeCoverPhotoAsync(reflectionUtil.convertPojoToMap(request))
            }
            override fun saveResult(result: AddPhotoResponse) {
            }

            override fun loadFromDB(): AddPhotoResponse? = null

            override fun shouldFetchFromDB(): Boolean = false
        }.execute()
    }

    /**
     * Reuses MakeCoverPhotoRequest. picture_id is passed as its own string argument to
     * removePhotoAsync, and the whole request is also converted to a map.
     */
    fun callRemovePhoto(request: MakeCoverPhotoRequest, response: MutableLiveData<ApiResponse<GeneralResponse>>) {
        object : DataFetchCall<GeneralResponse>(response) {
            override fun createCallAsync(): Deferred<Response<GeneralResponse>> {
                return apiServices.removePhotoAsync(request.picture_id.toString(),reflectionUtil.convertPojoToMap(request))
            }
            override fun saveResult(result: GeneralResponse) {
            }

            override fun loadFromDB(): GeneralResponse? = null

            override fun shouldFetchFromDB(): Boolean = false
        }.execute()
    }

    /**
     * Search, near-by and favourite listings all return SearchPeopleResponse, so one observer type
     * can render any of them. None of them are stored.
     */
    fun callGetSearchResult(request: SearchRequest, response: MutableLiveData<ApiResponse<SearchPeopleResponse>>) {
        object : DataFetchCall<SearchPeopleResponse>(response) {
            override fun createCallAsync(): Deferred<Response<SearchPeopleResponse>> {
                return apiServices.searchUsersAsync(reflectionUtil.convertPojoToMap(request))
            }

            override fun saveResult(result: SearchPeopleResponse) {
            }

            override fun loadFromDB(): SearchPeopleResponse? = null

            override fun shouldFetchFromDB(): Boolean = false
        }.execute()
    }


    /**
     * Same flow as callGetSearchResult, but with a NearByRequest and the near-by endpoint.
     */
    fun callGetNearByResult(request: NearByRequest, response: MutableLiveData<ApiResponse<SearchPeopleResponse>>) {
        object : DataFetchCall<SearchPeopleResponse>(response) {
            override fun createCallAsync(): Deferred<Response<SearchPeopleResponse>> {
                return apiServices.nearByUsersAsync(reflectionUtil.convertPojoToMap(request))
            }

            override fun saveResult(result: SearchPeopleResponse) {
            }

            override fun loadFromDB(): SearchPeopleResponse? = null

            override fun shouldFetchFromDB(): Boolean = false
        }.execute()
    }

    /**
     * The favourites endpoint takes the current user's id as a separate argument next to the
     * converted search map.
     */
    fun callGetFavUserResult(request: SearchRequest, response: MutableLiveData<ApiResponse<SearchPeopleResponse>>) {

        // The user is read once, when this method runs, and captured by the anonymous object. If
        // no user is stored, user?.id.toString() gives the string "null", and that string is what
        // gets sent.
        var user = preferences.getUser()
        object :
                DataFetchCall<SearchPeopleResponse>(response) {
            override fun createCallAsync(): Deferred<Response<SearchPeopleResponse>> {
                return apiServices.getFavUsersAsync(user?.id.toString(), reflectionUtil.convertPojoToMap(request))
            }

            override fun saveResult(result: SearchPeopleResponse) {
            }

            override fun loadFromDB(): SearchPeopleResponse? = null

            override fun shouldFetchFromDB(): Boolean = false
        }.execute()
    }

    /**
     * The dislike result is handed to the caller only. No favourite or settings signal is raised.
     */
    fun callDislikeApi(request: DisLikeRequest, response: MutableLiveData<ApiResponse<GeneralResponse>>) {
        object : DataFetchCall<GeneralResponse>(response) {
            override fun createCallAsync(): Deferred<Response<GeneralResponse>> {
                return apiServices.disLikeUserAsync(reflectionUtil.convertPojoToMap(request))
            }

            override fun saveResult(result: GeneralResponse) {
            }

            override fun loadFromDB(): GeneralResponse? = null

            override fun shouldFetchFromDB(): Boolean = false
        }.execute()
    }

    /**
     * Like callDislikeApi, this changes no local state and raises no signal.
     */
    fun callLikeUserApi(request: LikeRequest, response: MutableLiveData<ApiResponse<GeneralResponse>>) {
        object : DataFetchCall<GeneralResponse>(response) {
            override fun createCallAsync(): Deferred<Response<GeneralResponse>> {
                return apiServices.likeUserAsync(reflectionUtil.convertPojoToMap(request))
            }

            override fun saveResult(result: GeneralResponse) {
            }

            override fun loadFromDB(): GeneralResponse? = null

            override fun shouldFetchFromDB(): Boolean = false
        }.execute()
    }

    /**
     * saveResult posts true on isFavListChanged for every response that reaches it, without
     * checking status, so favourite lists reload after each attempt.
     */
    fun callMakeFavUserApi(request: MakeFavUserRequest, response: MutableLiveData<ApiResponse<GeneralResponse>>) {
        object : DataFetchCall<GeneralResponse>(response) {
            override fun createCallAsync(): Deferred<Response<GeneralResponse>> {
                return apiServices.makeFavUserAsync(reflectionUtil.convertPojoToMap(request))
            }
            override fun saveResult(result: GeneralResponse) {
                isFavListChanged.postValue(true)
            }

            override fun loadFromDB(): GeneralResponse? = null

            override fun shouldFetchFromDB(): Boolean = false
        }.execute()
    }

    /**
     * Uses the same MakeFavUserRequest as callMakeFavUserApi. Only the endpoint differs, and it
     * raises the same isFavListChanged signal.
     */
    fun callMakeUnFavApi(request: MakeFavUserRequest, response: MutableLiveData<ApiResponse<GeneralResponse>>) {
        object : DataFetchCall<GeneralResponse>(response) {
            override fun createCallAsync(): Deferred<Response<GeneralResponse>> {
                return apiServices.makeUnFavUserAsync(reflectionUtil.convertPojoToMap(request))
            }
            override fun saveResult(result: GeneralResponse) {
                isFavListChanged.postValue(true)
            }

            override fun loadFromDB(): GeneralResponse? = null

            override fun shouldFetchFromDB(): Boolean = false
        }.execute()
    }

    /**
     * Local teardown waits for the server: only a success status clears preferences and then ends
     * the chat session.
     */
    fun callLogoutApi(request: GeneralRequest, response: MutableLiveData<ApiResponse<GeneralResponse>>) {
        object : DataFetchCall<GeneralResponse>(response) {
            override fun createCallAsync(): Deferred<Response<GeneralResponse>> {
                return apiServices.logoutAsync(reflectionUtil.convertPojoToMap(request))
            }

            override fun saveResult(result: GeneralResponse) {
                // The capital S does not matter because ignoreCase makes this match the lowercase
                // checks elsewhere.
                if (result.status.equals("Success", ignoreCase = true)) {
                    preferences.clearUserPref()

                    // Chat sign-out is skipped when ChatHelper reports no logged-in chat session.
                    // Preferences are cleared either way once the status matches.
                    if (ChatHelper.isLogged()){
                        // performAsync does not block, so saveResult does not wait for the
                        // QuickBlox sign-out to finish. QbDialogHolder is cleared right after the
                        // request is issued.
                        QBUsers.signOut().performAsync(QbEntityCallbackImpl<Void>())
                        // Drops the dialogs held by QbDialogHolder for the account being signed
                        // out.
                        QbDialogHolder.clear()
                    }
                }
            }

            override fun loadFromDB(): GeneralResponse? = null

            override fun shouldFetchFromDB(): Boolean = false
        }.execute()
    }

    /**
     * On a success status, preferences are cleared through clearUserDetails. Unlike logout, this
     * call does not sign out of chat or clear QbDialogHolder.
     */
    fun callDeleteAccountApi(request: GeneralRequest, response: MutableLiveData<ApiResponse<GeneralResponse>>) {
        object : DataFetchCall<GeneralResponse>(response) {
            override fun createCallAsync(): Deferred<Response<GeneralResponse>> {
                return apiServices.deleteAccountAsync(reflectionUtil.convertPojoToMap(request))
            }
            override fun saveResult(result: GeneralResponse) {
                if (result.status.equals("Success", ignoreCase = true)) {
                    clearUserDetails()
                }
            }

            override fun loadFromDB(): GeneralResponse? = null

            override fun shouldFetchFromDB(): Boolean = false
        }.execute()
    }

    /**
     * Deactivation leaves preferences untouched because saveResult is empty, so the stored user
     * remains after a successful response.
     */
    fun callDeActivateAccountApi(request: GeneralRequest, response: MutableLiveData<ApiResponse<GeneralResponse>>) {
        object : DataFetchCall<GeneralResponse>(response) {
            override fun createCallAsync(): Deferred<Response<GeneralResponse>> {
                return apiServices.deactivateAccountAsync(reflectionUtil.convertPojoToMap(request))
            }

            override fun saveResult(result: GeneralResponse) {
            }

            override fun loadFromDB(): GeneralResponse? = null

            override fun shouldFetchFromDB(): Boolean = false
        }.execute()
    }

    /**
     * Public wrapper over clearUserPref. callDeleteAccountApi uses it, and it can also drop the
     * stored session without any server call.
     */
    fun clearUserDetails() {
        preferences.clearUserPref()
    }

    /**
     * Sends the chat id to the server. Nothing local changes on the response.
     */
    fun callSaveChatId(request: SetChatIdRequest, response: MutableLiveData<ApiResponse<GeneralResponse>>) {
        object : DataFetchCall<GeneralResponse>(response) {
            override fun createCallAsync(): Deferred<Response<GeneralResponse>> {
                return apiServices.saveChatIdAsync(reflectionUtil.convertPojoToMap(request))
            }

            override fun saveResult(result: GeneralResponse) {
            }

            override fun loadFromDB(): GeneralResponse? = null

            override fun shouldFetchFromDB(): Boolean = false
        }.execute()
    }

    /**
     * Blocking can affect both settings and favourites. A success status raises both signals so
     * their observers reload.
     */
    fun callBlockUserApi(request: BlockUserRequest, response: MutableLiveData<ApiResponse<GeneralResponse>>) {
        object : DataFetchCall<GeneralResponse>(response) {
            override fun createCallAsync(): Deferred<Response<GeneralResponse>> {
                return apiServices.blockUserAsync(reflectionUtil.convertPojoToMap(request))
            }
            override fun saveResult(result: GeneralResponse) {
                if(result.status.equals("success", true)){
                    settingChangedLiveData.postValue(true)
                    isFavListChanged.postValue(true)
                }
            }

            override fun loadFromDB(): GeneralResponse? = null

            override fun shouldFetchFromDB(): Boolean = false
        }.execute()
    }

    /**
     * Returns the same SubscriptionListResponse type as callGetSubscription, so one observer shape
     * handles both. The plan change is not stored locally.
     */
    fun callUpdatePlan(
        generalRequest: UpdatePackageRequest,
        profileResponse: MutableLiveData<ApiResponse<SubscriptionListResponse>>
    ) {
        object : DataFetchCall<SubscriptionListResponse>(profileResponse) {
            override fun createCallAsync(): Deferred<Response<SubscriptionListResponse>> {
                return apiServices.updateSubscription(reflectionUtil.convertPojoToMap(generalRequest))
            }

            override fun saveResult(result: SubscriptionListResponse) {
            }

            override fun loadFromDB(): SubscriptionListResponse? = null

            override fun shouldFetchFromDB(): Boolean = false

        }.execute()

    }

    /**
     * The three string arguments fill a URL template through plain string replacement. Each value
     * is inserted as given, with no encoding.
     */
    fun callSubscriptionDetails(
        appPackageId: String,
        packName: String,
        subscriptionToken:String,
        profileResponse: MutableLiveData<ApiResponse<SubscriptionDetailsResponse>>)
    {
        object : DataFetchCall<SubscriptionDetailsResponse>(profileResponse) {
            override fun createCallAsync(): Deferred<Response<SubscriptionDetailsResponse>> {
                // Each replace targets one brace placeholder. For example, appPackageId "a.b",
                // packName "p" and subscriptionToken "t" give a path ending
                // applications/a.b/purchases/subscriptions/p/tokens/t.
                val url = "https://www.googleapis.com/androidpublisher/v3/applications/{pacakgeName}/purchases/subscriptions/{subscriptionId}/tokens/{token}".replace("{pacakgeName}", appPackageId).replace("{subscriptionId}",packName).replace("{token}", subscriptionToken)
                return apiServices.getSubscriptionDetailsAsync(url)
            }

            override fun saveResult(result: SubscriptionDetailsResponse) {
            }

            override fun loadFromDB(): SubscriptionDetailsResponse? = null

            override fun shouldFetchFromDB(): Boolean = false

        }.execute()

    }

    /**
     * Builds its own two-entry map instead of converting a request object.
     */
    fun callGetUserDetailByUserName(
        username: String,
        token: String,
        response: MutableLiveData<ApiResponse<PeopleDetailResponse>>) {
        object : DataFetchCall<PeopleDetailResponse>(response){
            override fun createCallAsync(): Deferred<Response<PeopleDetailResponse>> {

                // The map holds exactly the keys "username" and "token", and
                // getUserDetailByUserName receives it unchanged.
                val map = HashMap<String, String>()
                map["username"] = username
                map["token"] = token

                return apiServices.getUserDetailByUserName(map)
            }

            override fun saveResult(result: PeopleDetailResponse) {

            }

            override fun loadFromDB(): PeopleDetailResponse? = null

            override fun shouldFetchFromDB(): Boolean = false
        }.execute()
    }

    /**
     * Returns whatever user preferences hold. The type is User?, so callers must handle null.
     */
    fun geLoggedInUser(): User? {
        return preferences.getUser()
    }
    /**
     * Passes through the subscriber status string from preferences. No method in this class writes
     * it.
     */
    fun getStatusSubscribe(): String? {
        return preferences.getStatusSubscriber()
    }
}
