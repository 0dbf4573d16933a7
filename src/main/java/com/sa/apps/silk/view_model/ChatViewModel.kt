/*
 * Fetches another user's details by username: the view model passes the name and appRepo's session
 * token to the repository, along with the LiveData that observers watch for the result.
 */
package com.sa.apps.silk.view_model

import androidx.lifecycle.MutableLiveData
import com.sa.apps.silk.model.bean.responses.PeopleDetailResponse
import com.sa.apps.silk.model.remote.ApiResponse
import com.sa.apps.silk.model.repo.UserRepository

class ChatViewModel(private val userRepository: UserRepository) :
    BaseViewModel() {

    val userDetailByUsernameResponse: MutableLiveData<ApiResponse<PeopleDetailResponse>> by lazy { MutableLiveData<ApiResponse<PeopleDetailResponse>>() }
    fun executeGetUserDetailByUserName(username: String) {
        userRepository.callGetUserDetailByUserName(
            username,
            appRepo.token,
            userDetailByUsernameResponse
        )
    }
}
