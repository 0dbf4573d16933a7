/*
 * A Function0 that resolves a SettingsViewModel from Koin each time it is invoked, so it can back
 * a lazy delegate. The ViewModel is stored in the owner's ViewModelStore. The owner must also be a
 * ViewModelStoreOwner, or the cast throws ClassCastException.
 */
package com.sa.apps.silk.view.home.profile

import androidx.lifecycle.ViewModelStoreOwner
import com.sa.apps.silk.view_model.SettingsViewModel
import org.koin.androidx.viewmodel.ViewModelParameter
import org.koin.androidx.viewmodel.koin.getViewModel
import org.koin.androidx.viewmodel.scope.getViewModel
import org.koin.core.context.KoinContextHandler
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.scope.Scope

class SettingsViewModelProvider(
    private val owner: androidx.lifecycle.LifecycleOwner,
    private val qualifier: org.koin.core.qualifier.Qualifier? = null,
    private val scope: Scope? = null,
    private val function: ParametersDefinition? = null
) : Function0<SettingsViewModel> {

    override fun invoke(): SettingsViewModel {
        val koin = KoinContextHandler.get()
        val parameters = ViewModelParameter(
            SettingsViewModel::class, qualifier, function,
            viewModelStore = (owner as ViewModelStoreOwner).viewModelStore
        )
        // A given scope takes priority; without one, the global Koin context resolves the
        // ViewModel.
        return scope?.getViewModel(parameters) ?: koin.getViewModel(parameters)
    }
}
