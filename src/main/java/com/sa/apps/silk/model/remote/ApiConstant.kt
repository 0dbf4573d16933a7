/*
 * Holds the backend endpoint paths, paging sizes, a timeout and the web page addresses. The paths
 * are relative strings that the Retrofit annotations in ApiServices resolve against BASE_URL. The
 * addresses at the end are built at runtime from a system property, so they are plain vals set up
 * when the object is first accessed.
 */
package com.sa.apps.silk.model.remote

object ApiConstant {

    //Config
    const val API_TIME_OUT: Long = 120000

    //Paging
    const val PAGINATION_USERS_PER_PAGE = 10
    const val PAGINATION_CARD_PER_PAGE = 30

    //User
    const val PATH = "public/v2"

    /**
     * Same segment as PATH but with a leading slash. Retrofit resolves a leading-slash path from
     * the host root, so this form would drop the /admin/ part of BASE_URL.
     */
    const val WEB_PATH = "/public/v2"
    const val LOGIN = "$PATH/auth/login"
    const val USER_DEACTIVATE = "$PATH/user/deactivate"
    const val USER_DELETE = "$PATH/user/delete"
    const val REGISTER = "$PATH/auth/register"
    const val USER_LOGOUT = "$PATH/auth/logout"
    const val GET_PROFILE = "$PATH/user/profile-new"
    const val USER_LOCATION_UPDATE = "$PATH/user/location"
    const val NEAR_BY_USERS = "$PATH/user/aroundme-new"
    const val USER_DETAIL_BY_USERNAME = "$PATH/user/profile-by-username-new"

    const val LIKE_USER_URL = "$PATH/like"
    const val DIS_LIKE_USER = "$PATH/dislike"
    const val BLOCK_USER = "$PATH/user/block-users"
    const val ADD_PHOTO = "$PATH/user/profilepicture/add"
    const val EDIT_PHOTO = "$PATH/user/profilepicture/update"
    const val MAKE_COVER_PHOTO = "$PATH/user/profilepicture/cover"
    const val DELETE_PHOTO = "$PATH/user/profilepicture/{id}"
    const val UPDATE_ABOUT_ME = "$PATH/user/aboutme"
    /**
     * Both settings constants hold the same path, and ApiServices tells them apart by using GET
     * for one and POST for the other.
     */
    const val GET_SETTINGS = "$PATH/user/setting-new"
    const val UPDATE_SETTIGS = "$PATH/user/setting-new"

    const val FAV_USER = "$PATH/favorite"
    const val REMOVE_FAV_USER = "$PATH/unfavorite"
    const val GET_FAV_USERS = "$PATH/users/{userId}/favorites-new"

    const val FORGOT_PASSWORD = "$PATH/auth/forgotpassword"
    const val SEARCH_USERS = "$PATH/user/search-new"
    const val SET_CHAT_ID_API = "$PATH/user/chatid"

    const val GET_SUBSCRIPTIONS_LIST = "$PATH/user/getSubscriptions"
    const val UPDATE_SUBSCRIPTION = "$PATH/user/updateSubscription"
    const val TRIAL_VERSION_INDENTIFIER = "com.stars.dating.sixmonth"

    //Google Api path.
    const val SUBSCRIPTION_BASE_URL = "https://www.googleapis.com"
    const val GET_SUBSCRIPTION_DETAILS = "$SUBSCRIPTION_BASE_URL/androidpublisher/v3/applications/{pacakgeName}/purchases/subscriptions/{subscriptionId}/tokens/{token}"

    //Send noification on chat
    const val pushnotification = "/sendChatNotification"

    //Update User Role
    const val updateUserRole = "/user/update_role"
    //Mark read Dialog
    const val markDialog = "/user/mark_dialog"

    //Delete User
    const val deleteSetting = "/user/delete"

    /**
     * Like the chat, role, dialog and delete paths above, this begins with a slash, so under
     * Retrofit it resolves from the host root rather than beneath /admin/.
     */
    const val updateSubscriptionCreate = "/subscription/create"

    //Urls
    val BASE_URL_WEB: String = System.getProperty("backend.url", "https://dating-service.example")
    /**
     * A Retrofit base URL must end with a slash, and this one lets relative paths append after
     * admin/.
     */
    val BASE_URL: String = "$BASE_URL_WEB/admin/"
    val IMAGE_BASE_URL: String = BASE_URL + "public/upload/image/"
    /**
     * These page addresses are built from the web root, not from /admin/.
     */
    val COMMUNITY_GUIDELINES_URL: String = BASE_URL_WEB + "/photo-guidelines.html"
    val TERMS_URL: String = BASE_URL_WEB + "/terms_and_condition.html"
    val SAFTY_URL: String = BASE_URL_WEB + "/safety-guidelines.html"
    val PRIVACY_POLICY_URL: String = BASE_URL_WEB + "/privacy_policy.html"
    val TRADE_MARK_URL: String = BASE_URL_WEB + "/trademarks.html"
    val HELP_URL: String = BASE_URL_WEB + "/helpnsupport.html"
}
