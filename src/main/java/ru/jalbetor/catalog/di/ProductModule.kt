/*
 * Declares an empty Koin module; loading it registers nothing.
 */
package ru.jalbetor.catalog.di

import org.koin.dsl.module

val productModule = module {
}
