package com.sa.apps.silk.view.home.chat

import androidx.lifecycle.LifecycleOwner
import com.sa.apps.silk.view_model.ChatViewModel
import org.koin.androidx.viewmodel.ViewModelParameters
import org.koin.androidx.viewmodel.ext.android.getKoin
import org.koin.androidx.viewmodel.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Resolves ChatViewModel from Koin each time it is invoked, so it can back a lazy delegate.
 */
class ChatViewModelResolver(
    val owner: LifecycleOwner,
    val qualifier: Qualifier?,
    val scope: Scope?,
    val parameters: ParametersDefinition?
) : Function0<ChatViewModel> {
    /**
     * A null scope falls back to Koin's default scope; qualifier and parameters pass through as
     * given.
     */
    override fun invoke(): ChatViewModel = owner.getKoin().getViewModel(
        ViewModelParameters(
            ChatViewModel::class,
            owner,
            scope ?: owner.getKoin().defaultScope,
            qualifier,
            parameters = parameters
        )
    )
}
