/*
 * Contract for loading the news as an array of News.
 */
package ru.jalbetor.catalog.interactors

import ru.jalbetor.catalog.model.News

interface GetNewsInteractor : BaseInteractor.Interactor<Array<News>>
