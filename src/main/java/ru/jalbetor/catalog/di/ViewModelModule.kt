/*
 * Registers Koin factories that build the main and search view models with injected dependencies.
 */
package ru.jalbetor.catalog.di

import org.koin.dsl.module
import ru.jalbetor.catalog.main.MainViewModel
import ru.jalbetor.catalog.search.SearchViewModel

val viewModelModule = module {
    factory { MainViewModel(get()) }
    factory { SearchViewModel(get()) }
}
