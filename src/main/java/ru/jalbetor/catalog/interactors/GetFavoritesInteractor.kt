/*
 * Contract for loading the favourites, which come back as a single Category.
 */
package ru.jalbetor.catalog.interactors

import ru.jalbetor.catalog.model.Category

interface GetFavoritesInteractor : BaseInteractor.Interactor<Category>
