/*
 * Koin module that shares one FavoriteViewModel, with Koin resolving its three constructor
 * arguments by type.
 */
package ru.jalbetor.catalog.di

import org.koin.dsl.module
import ru.jalbetor.catalog.fragments.favorite.FavoriteViewModel

val favoriteModule = module {
    single {
        FavoriteViewModel(
            get(),
            get(),
            get()
        )
    }
}
