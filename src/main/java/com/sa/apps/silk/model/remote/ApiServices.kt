/*
 * Declares the backend calls as a Retrofit interface whose paths come from ApiConstant and resolve
 * against the configured base URL. Each method returns Deferred<Response<T>>, which needs a
 * coroutine call adapter on the Retrofit builder. Awaiting gives a Response, so a non-2xx reply
 * arrives as an unsuccessful Response with an error body instead of throwing. Writes send a
 * caller-built map as a form body through @FieldMap, reads send it as query parameters through
 * @QueryMap, and photo uploads send multipart parts.
 */
package com.sa.apps.silk.model.remote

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
import kotlinx.coroutines.Deferred
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * Retrofit Interface to handle Api Requests.
 */
@Suppress("unused")
interface ApiServices {

    //User
    /**
     * Login Api Request.
     */
    @FormUrlEncoded
    @POST(ApiConstant.LOGIN)
    fun loginAsync(
        @FieldMap params: HashMap<String, String>
    ): Deferred<Response<LoginResponse>>

    /**
     * The form field names are whatever keys the caller puts in the map; nothing here fixes them.
     */
    @FormUrlEncoded
    @POST(ApiConstant.REGISTER)
    fun signUpAsync(
        @FieldMap params: HashMap<String, String>
    ): Deferred<Response<SignUpResponse>>

    @FormUrlEncoded
    @POST(ApiConstant.USER_LOGOUT)
    fun logoutAsync(
        @FieldMap params: HashMap<String, String>
    ): Deferred<Response<GeneralResponse>>

    /**
     * Because this is a GET, the map values travel in the URL query string, not in a body.
     */
    @GET(ApiConstant.GET_PROFILE)
    fun getProfileAsync(
        @QueryMap params: HashMap<String, String>
    ): Deferred<Response<UserProfileResponse>>

    @FormUrlEncoded
    @POST(ApiConstant.USER_LOCATION_UPDATE)
    fun updateUserLocationAsync(
        @FieldMap params: HashMap<String, String>
    ): Deferred<Response<GeneralResponse>>

    /**
     * Nearby users, search results and favourites all decode into SearchPeopleResponse, so one
     * parser handles all three lists.
     */
    @GET(ApiConstant.NEAR_BY_USERS)
    fun nearByUsersAsync(
        @QueryMap params: HashMap<String, String>
    ): Deferred<Response<SearchPeopleResponse>>

    /**
     * Returns a Deferred even though the name has no Async suffix.
     */
    @GET(ApiConstant.USER_DETAIL_BY_USERNAME)
    fun getUserDetailByUserName(
        @QueryMap params: HashMap<String, String>
    ): Deferred<Response<PeopleDetailResponse>>

    @FormUrlEncoded
    @POST(ApiConstant.LIKE_USER_URL)
    fun likeUserAsync(
        @FieldMap params: HashMap<String, String>
    ): Deferred<Response<GeneralResponse>>

    @FormUrlEncoded
    @POST(ApiConstant.DIS_LIKE_USER)
    fun disLikeUserAsync(
        @FieldMap params: HashMap<String, String>
    ): Deferred<Response<GeneralResponse>>

    @FormUrlEncoded
    @POST(ApiConstant.BLOCK_USER)
    fun blockUserAsync(
        @FieldMap params: HashMap<String, String>
    ): Deferred<Response<GeneralResponse>>

    @Multipart
    @POST(ApiConstant.ADD_PHOTO)
    fun addProfileImageAsync(
        @Part imagePart: List<MultipartBody.Part>
    ): Deferred<Response<AddPhotoResponse>>


    /**
     * Takes the same part list as addProfileImageAsync and sends it to the update endpoint.
     */
    @Multipart
    @POST(ApiConstant.EDIT_PHOTO)
    fun editProfileImageAsync(
        @Part imagePart: List<MultipartBody.Part>
    ): Deferred<Response<AddPhotoResponse>>

    /**
     * Sent as a form, but the reply decodes as AddPhotoResponse like the upload calls.
     */
    @FormUrlEncoded
    @POST(ApiConstant.MAKE_COVER_PHOTO)
    fun makeCoverPhotoAsync(
        @FieldMap params: HashMap<String, String>
    ): Deferred<Response<AddPhotoResponse>>

    /**
     * Retrofit URL-encodes pictureId into the {id} slot, and the remaining parameters go in the
     * query string.
     */
    @DELETE(ApiConstant.DELETE_PHOTO)
    fun removePhotoAsync(
        @Path("id") pictureId: String,
        @QueryMap params: HashMap<String, String>
    ): Deferred<Response<GeneralResponse>>

    @FormUrlEncoded
    @POST(ApiConstant.UPDATE_ABOUT_ME)
    fun updateAboutMeAsync(
        @FieldMap params: HashMap<String, String>
    ): Deferred<Response<GeneralResponse>>

    /**
     * Sent as a PUT with a form body.
     */
    @FormUrlEncoded
    @PUT(ApiConstant.USER_DEACTIVATE)
    fun deactivateAccountAsync(
        @FieldMap params: HashMap<String, String>
    ): Deferred<Response<GeneralResponse>>

    /**
     * This DELETE has no body, so the parameters go in the query string.
     */
    @DELETE(ApiConstant.USER_DELETE)
    fun deleteAccountAsync(
        @QueryMap params: HashMap<String, String>
    ): Deferred<Response<GeneralResponse>>

    /**
     * Uses the same path as updateSettingsAsync; only the HTTP method differs, and both decode
     * into SettingsResponse.
     */
    @GET(ApiConstant.GET_SETTINGS)
    fun getSettingsAsync(
        @QueryMap params: HashMap<String, String>
    ): Deferred<Response<SettingsResponse>>

    @FormUrlEncoded
    @POST(ApiConstant.UPDATE_SETTIGS)
    fun updateSettingsAsync(
        @FieldMap params: HashMap<String, String>
    ): Deferred<Response<SettingsResponse>>


    @FormUrlEncoded
    @POST(ApiConstant.FAV_USER)
    fun makeFavUserAsync(
        @FieldMap params: HashMap<String, String>
    ): Deferred<Response<GeneralResponse>>

    @FormUrlEncoded
    @POST(ApiConstant.REMOVE_FAV_USER)
    fun makeUnFavUserAsync(
        @FieldMap params: HashMap<String, String>
    ): Deferred<Response<GeneralResponse>>

    /**
     * userId fills {userId} in the path, and paging or other parameters go in the query.
     */
    @GET(ApiConstant.GET_FAV_USERS)
    fun getFavUsersAsync(
        @Path("userId") userId: String,
        @QueryMap params: HashMap<String, String>
    ): Deferred<Response<SearchPeopleResponse>>

    /**
     * Sends a single form field named "email", whose value comes from the username argument.
     */
    @FormUrlEncoded
    @POST(ApiConstant.FORGOT_PASSWORD)
    fun forgotPasswordAsync(
        @Field("email") username: String
    ): Deferred<Response<GeneralResponse>>

    @GET(ApiConstant.SEARCH_USERS)
    fun searchUsersAsync(
        @QueryMap params: HashMap<String, String>
    ): Deferred<Response<SearchPeopleResponse>>

    @FormUrlEncoded
    @POST(ApiConstant.SET_CHAT_ID_API)
    fun saveChatIdAsync(
        @FieldMap params: HashMap<String, String>
    ): Deferred<Response<GeneralResponse>>

    /**
     * Sent as a POST with a form body even though the name starts with get.
     */
    @FormUrlEncoded
    @POST(ApiConstant.GET_SUBSCRIPTIONS_LIST)
    fun getSubscriptionList(
        @FieldMap params: HashMap<String, String>
    ): Deferred<Response<SubscriptionListResponse>>

    /**
     * The caller supplies the whole address, and because it is absolute Retrofit ignores the base
     * URL for this request.
     */
    @GET
    fun getSubscriptionDetailsAsync(
        @Url url: String
    ): Deferred<Response<SubscriptionDetailsResponse>>

    /**
     * Decodes its reply as SubscriptionListResponse, the same type getSubscriptionList returns.
     */
    @FormUrlEncoded
    @POST(ApiConstant.UPDATE_SUBSCRIPTION)
    fun updateSubscription(
        @FieldMap params: HashMap<String, String>
    ): Deferred<Response<SubscriptionListResponse>>

}
