/*
 * Koin module that binds three interactor interfaces to their implementations, each built on first
 * request and then shared.
 */
package ru.jalbetor.catalog.di

import org.koin.dsl.module
import ru.jalbetor.catalog.interactors.GetFavoritesInteractor
import ru.jalbetor.catalog.interactors.GetFavoritesInteractorImpl
import ru.jalbetor.catalog.interactors.GetProductAnswerInteractor
import ru.jalbetor.catalog.interactors.GetProductAnswerInteractorImpl
import ru.jalbetor.catalog.interactors.GetSfArticleByIdInteractor
import ru.jalbetor.catalog.interactors.GetSfArticleByIdInteractorImpl

val interactorsModule = module {
    // The type argument registers the instance under the interface, so anything asking for the
    // interface gets this implementation.
    single<GetProductAnswerInteractor> {
        GetProductAnswerInteractorImpl()
    }
    single<GetFavoritesInteractor> {
        GetFavoritesInteractorImpl()
    }
    single<GetSfArticleByIdInteractor> {
        GetSfArticleByIdInteractorImpl()
    }
}
