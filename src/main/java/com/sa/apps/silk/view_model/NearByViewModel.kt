/*
 * Backs a nearby-people screen that pages through nearby results and sends like, dislike and
 * favourite actions for a person. Each call builds a request around appRepo's token and passes the
 * repository one of four LiveData fields. Each action type therefore has its own result stream for
 * the UI to observe.
 */
package com.sa.apps.silk.view_model

import androidx.lifecycle.MutableLiveData
import com.sa.apps.silk.model.bean.People
import com.sa.apps.silk.model.bean.requests.DisLikeRequest
import com.sa.apps.silk.model.bean.requests.LikeRequest
import com.sa.apps.silk.model.bean.requests.MakeFavUserRequest
import com.sa.apps.silk.model.bean.requests.NearByRequest
import com.sa.apps.silk.model.bean.responses.GeneralResponse
import com.sa.apps.silk.model.bean.responses.SearchPeopleResponse
import com.sa.apps.silk.model.remote.ApiConstant
import com.sa.apps.silk.model.remote.ApiResponse
import com.sa.apps.silk.model.repo.UserRepository

class NearByViewModel(private val userRepository: UserRepository) :
    BaseViewModel() {

    val nearByPeopleResponse: MutableLiveData<ApiResponse<SearchPeopleResponse>> by lazy { MutableLiveData<ApiResponse<SearchPeopleResponse>>() }


    /**
     * pageNumber defaults to 0 for the first page, and the page size is fixed by
     * ApiConstant.PAGINATION_CARD_PER_PAGE, so callers only advance the page index. Every page
     * request is handed the same nearByPeopleResponse.
     */
    fun executeGetNearByResult(pageNumber: Int = 0) {
        userRepository.callGetNearByResult(
            NearByRequest(
                appRepo.token,
                ApiConstant.PAGINATION_CARD_PER_PAGE,
                pageNumber
            ), nearByPeopleResponse
        )
    }

    val dislikeResponse: MutableLiveData<ApiResponse<GeneralResponse>> by lazy { MutableLiveData<ApiResponse<GeneralResponse>>() }


    /**
     * The person's id is converted to a string, as in the like and favourite calls, so each action
     * needs nothing from People but its id.
     */
    fun callUserDislikeApi(user: People) {
        userRepository.callDislikeApi(
            DisLikeRequest(appRepo.token, user.id.toString()),
            dislikeResponse
        )
    }

    val likeResponse: MutableLiveData<ApiResponse<GeneralResponse>> by lazy { MutableLiveData<ApiResponse<GeneralResponse>>() }

    fun callUserLikeApi(user: People) {
        userRepository.callLikeUserApi(
            LikeRequest(appRepo.token, user.id.toString()),
            likeResponse
        )
    }

    val makeFavResponse: MutableLiveData<ApiResponse<GeneralResponse>> by lazy { MutableLiveData<ApiResponse<GeneralResponse>>() }

    fun callUserFavApi(user: People) {
        userRepository.callMakeFavUserApi(
            MakeFavUserRequest(appRepo.token, user.id.toString()),
            makeFavResponse
        )
    }
}
