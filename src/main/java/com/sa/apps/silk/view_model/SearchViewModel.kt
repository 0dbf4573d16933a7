/*
 * Backs the people-search screen: each method wraps the current appRepo token and its arguments in
 * a request and hands it, with one of the lazily created LiveData fields, to the matching
 * UserRepository call. Search and favourite lookups share the same paged request shape but report
 * into separate LiveData, as do favouriting and unfavouriting, so observers can tell which call a
 * result belongs to.
 */
package com.sa.apps.silk.view_model

import androidx.lifecycle.MutableLiveData

import com.sa.apps.silk.model.bean.People
import com.sa.apps.silk.model.bean.requests.MakeFavUserRequest
import com.sa.apps.silk.model.bean.requests.SearchRequest
import com.sa.apps.silk.model.bean.responses.GeneralResponse
import com.sa.apps.silk.model.bean.responses.SearchPeopleResponse
import com.sa.apps.silk.model.remote.ApiConstant
import com.sa.apps.silk.model.remote.ApiResponse
import com.sa.apps.silk.model.repo.UserRepository

class SearchViewModel(private val userRepository: UserRepository) : BaseViewModel() {

    val searchResponse by lazy { MutableLiveData<ApiResponse<SearchPeopleResponse>>() }
    val searchFavUserResponse by lazy { MutableLiveData<ApiResponse<SearchPeopleResponse>>() }
    val makeUnFavResponse by lazy { MutableLiveData<ApiResponse<GeneralResponse>>() }
    val makeFavResponse by lazy { MutableLiveData<ApiResponse<GeneralResponse>>() }

    /**
     * Custom getter, so each read goes back to the repository instead of keeping a value taken at
     * construction.
     */
    val favListChanged get() = userRepository.isFavListChanged

    fun executeGetSearchResult(terms: String, pageNumber: Int = 0) {
        // Page size is fixed at PAGINATION_USERS_PER_PAGE; without a page number the first page is
        // requested.
        userRepository.callGetSearchResult(SearchRequest(appRepo.token, terms, ApiConstant.PAGINATION_USERS_PER_PAGE, pageNumber), searchResponse)
    }

    fun executeGetFavResult(terms: String, pageNumber: Int = 0) {
        // Same paging as the general search, but results land in searchFavUserResponse so they
        // never overwrite searchResponse.
        userRepository.callGetFavUserResult(SearchRequest(appRepo.token, terms, ApiConstant.PAGINATION_USERS_PER_PAGE, pageNumber), searchFavUserResponse)
    }

    fun callUserUnFavApi(user: People) {
        // The user is identified only by People.id, sent as text; nothing else from People goes
        // into the request.
        userRepository.callMakeUnFavApi(MakeFavUserRequest(appRepo.token, user.id.toString()), makeUnFavResponse)
    }

    fun callUserFavApi(user: People) {
        userRepository.callMakeFavUserApi(MakeFavUserRequest(appRepo.token, user.id.toString()), makeFavResponse)
    }
}
