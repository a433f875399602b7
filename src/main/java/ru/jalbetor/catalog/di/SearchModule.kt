/*
 * Binds the search interactor interface to one shared implementation instance in Koin.
 */
package ru.jalbetor.catalog.di

import org.koin.dsl.module
import ru.jalbetor.catalog.interactors.GetSearchResultInteractor
import ru.jalbetor.catalog.interactors.GetSearchResultInteractorImpl

val searchModule = module {
    single<GetSearchResultInteractor> { GetSearchResultInteractorImpl() }
}
