/*
 * Base view model whose repositories are injected through Koin; it exposes terms and token checks
 * and the logged-in user's free or paid status.
 */
package com.sa.apps.silk.view_model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.sa.apps.silk.model.repo.AppRepository
import com.sa.apps.silk.model.repo.UserRepository

import org.koin.core.KoinComponent
import org.koin.core.inject

open class BaseViewModel : ViewModel(), KoinComponent {

    val userRepo: UserRepository by inject()
    /**
     * Reading userRepo here resolves the injection when the view model is constructed.
     */
    val settingChangedLiveData: MutableLiveData<Boolean> = userRepo.settingChangedLiveData
    val appRepo: AppRepository by inject()

    fun isTokenAvailable() = appRepo.getIsTokenAvailable()

    fun isTermsAccepted() = appRepo.getIsTermsAccepted()

    fun saveTermsAccepted() {
        appRepo.saveTermsAccepted()
    }

    val loginUserIsFree: Boolean
        get() = userRepo.geLoggedInUser()?.let { it.isPaidUser != 1 } ?: true

    fun getStatusSubscribe() = userRepo.getStatusSubscribe()

}
