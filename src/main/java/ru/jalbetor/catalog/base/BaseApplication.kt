/*
 * Base application class that fixes the app to the light theme and starts Koin with the dependency
 * modules before any screen is created. It is abstract, so a concrete subclass must be the one
 * registered as the application.
 */
package ru.jalbetor.catalog.base

import androidx.appcompat.app.AppCompatDelegate

import com.androidbus.core.Bus

import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

import ru.jalbetor.catalog.di.favoriteModule
import ru.jalbetor.catalog.di.interactorsModule
import ru.jalbetor.catalog.di.mainModule
import ru.jalbetor.catalog.di.networkModule
import ru.jalbetor.catalog.di.productModule
import ru.jalbetor.catalog.di.searchModule
import ru.jalbetor.catalog.di.viewModelModule

abstract class BaseApplication : Bus.BusApplication() {

    override fun onCreate() {
        super.onCreate()
        // Set here so every activity created afterwards uses day resources regardless of the
        // system setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        // Koin must be running before any component asks it for a dependency, which is why it
        // starts in onCreate; androidContext lets the modules obtain the application context.
        startKoin {
            androidContext(this@BaseApplication)
            modules(
                listOf(
                    viewModelModule, networkModule, productModule,
                    searchModule, productModule, mainModule, interactorsModule,
                    productModule, favoriteModule
                )
            )
        }
    }

}
