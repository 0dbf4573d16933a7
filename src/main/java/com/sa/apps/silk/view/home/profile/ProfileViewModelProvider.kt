package com.sa.apps.silk.view.home.profile

import com.sa.apps.silk.view_model.ProfileViewModel
import org.koin.androidx.viewmodel.ViewModelParameters
import org.koin.androidx.viewmodel.ext.android.getKoin
import org.koin.androidx.viewmodel.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.scope.Scope

/**
 * Same resolution as SettingsViewModelProvider, but for ProfileViewModel, using the owner's Koin
 * instance.
 */
class ProfileViewModelProvider(
    private val owner: androidx.lifecycle.LifecycleOwner,
    private val qualifier: org.koin.core.qualifier.Qualifier? = null,
    private val scope: Scope? = null,
    private val function: ParametersDefinition? = null
) : Function0<ProfileViewModel> {

    override fun invoke(): ProfileViewModel {
        val koin = owner.getKoin()
        val clazz = ProfileViewModel::class
        val parameters = ViewModelParameters<ProfileViewModel>(
            clazz, owner,
            scope = scope ?: koin.defaultScope, qualifier = qualifier,
            parameters = function
        )
        val getViewModel = koin.getViewModel(parameters)
        return getViewModel
    }
}
