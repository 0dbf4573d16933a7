/*
 * Declares a Koin module that opens a scope for SplashActivity with one empty scoped definition.
 */
package com.sa.apps.silk.di.koin

import com.sa.apps.silk.view.SplashActivity
import org.koin.core.module.Module
import org.koin.dsl.module

val splashActivityModule: Module = module {
    scope<SplashActivity> {
        scoped {}
    }
}
