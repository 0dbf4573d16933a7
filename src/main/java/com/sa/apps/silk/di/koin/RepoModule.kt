/*
 * Registers one shared user repository and one shared app repository for Koin injection.
 */
package com.sa.apps.silk.di.koin

import com.sa.apps.silk.model.repo.AppRepository
import com.sa.apps.silk.model.repo.UserRepository
import org.koin.dsl.module

val repoModule = module {

    // Each get() looks up a constructor argument by its type.
    single { UserRepository(get(), get()) }
    single { AppRepository(get()) }
}
