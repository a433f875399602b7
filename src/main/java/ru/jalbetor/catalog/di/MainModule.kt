/*
 * Koin module that provides the main-screen interactor as a singleton.
 */
package ru.jalbetor.catalog.di

import org.koin.core.qualifier.named
import org.koin.dsl.module
import ru.jalbetor.catalog.interactors.GetMainScreenAnswerInteractor
import ru.jalbetor.catalog.interactors.GetMainScreenAnswerInteractorImpl

val mainModule = module {
    single<GetMainScreenAnswerInteractor> {
        GetMainScreenAnswerInteractorImpl(
            get(named("MainScreenApi"))
        )
    }
}
