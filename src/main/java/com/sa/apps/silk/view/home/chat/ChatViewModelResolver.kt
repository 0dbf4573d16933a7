/*
 * Resolves a ChatViewModel through Koin each time it is invoked, acting as a zero-argument
 * function. It can therefore be passed wherever a () -> ChatViewModel is expected. The view model
 * is looked up in the owner's ViewModelStore.
 */
package com.sa.apps.silk.view.home.chat

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import com.sa.apps.silk.view_model.ChatViewModel
import org.koin.androidx.viewmodel.ViewModelParameter
import org.koin.androidx.viewmodel.koin.getViewModel
import org.koin.androidx.viewmodel.scope.getViewModel
import org.koin.core.context.KoinContextHandler
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * The owner must also implement ViewModelStoreOwner, or the cast in invoke throws
 * ClassCastException.
 */
class ChatViewModelResolver(
    val owner: LifecycleOwner,
    val qualifier: Qualifier?,
    val scope: Scope?,
    val parameters: ParametersDefinition?
) : Function0<ChatViewModel> {
    /**
     * A null scope falls back to Koin's root scope; qualifier and parameters pass through as
     * given.
     */
    override fun invoke(): ChatViewModel = ViewModelParameter(
        ChatViewModel::class,
        qualifier,
        parameters,
        viewModelStore = (owner as ViewModelStoreOwner).viewModelStore
    ).let { scope?.getViewModel(it) ?: KoinContextHandler.get().getViewModel(it) }
}
