/*
 * Contract for loading offers, which use the same News type as the news items.
 */
package ru.jalbetor.catalog.interactors

import ru.jalbetor.catalog.model.News

interface GetOffersInteractor : BaseInteractor.Interactor<Array<News>>
