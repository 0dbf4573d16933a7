/*
 * Registers the app's view models with Koin, so screens obtain them through its viewModel
 * factories; all but BaseViewModel get the UserRepository resolved from the container.
 */
package com.sa.apps.silk.di.koin

import com.sa.apps.silk.model.repo.UserRepository
import com.sa.apps.silk.view_model.AuthViewModel
import com.sa.apps.silk.view_model.BaseViewModel
import com.sa.apps.silk.view_model.ChatViewModel
import com.sa.apps.silk.view_model.NearByViewModel
import com.sa.apps.silk.view_model.ProfileViewModel
import com.sa.apps.silk.view_model.SearchViewModel
import com.sa.apps.silk.view_model.SettingsViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

val viewModelModule: Module = module {
    viewModel { BaseViewModel() }
    // Each get<UserRepository>() call throws when the view model is requested unless another
    // loaded module defines a UserRepository.
    viewModel { AuthViewModel(get<UserRepository>()) }
    viewModel { ProfileViewModel(get<UserRepository>()) }
    viewModel { SearchViewModel(get<UserRepository>()) }
    viewModel { SettingsViewModel(get<UserRepository>()) }
    viewModel { NearByViewModel(get<UserRepository>()) }
    viewModel { ChatViewModel(get<UserRepository>()) }
}
