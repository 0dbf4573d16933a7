package com.sa.apps.silk.view.home.profile

import com.sa.apps.silk.view_model.SettingsViewModel
import org.koin.androidx.viewmodel.ViewModelParameters
import org.koin.androidx.viewmodel.ext.android.getKoin
import org.koin.androidx.viewmodel.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.scope.Scope

/**
 * Factory for SettingsViewModel. Each invoke resolves it through Koin against the given owner,
 * qualifier and parameters.
 */
class SettingsViewModelProvider(
    private val owner: androidx.lifecycle.LifecycleOwner,
    private val qualifier: org.koin.core.qualifier.Qualifier? = null,
    private val scope: Scope? = null,
    private val function: ParametersDefinition? = null
) : Function0<SettingsViewModel> {

    override fun invoke(): SettingsViewModel {
        val koin = owner.getKoin()
        val clazz = SettingsViewModel::class
        val parameters = ViewModelParameters<SettingsViewModel>(
            clazz, owner,
            scope = scope ?: koin.defaultScope, qualifier = qualifier,
            parameters = function
        )
        val getViewModel = koin.getViewModel(parameters)
        return getViewModel
    }
}
