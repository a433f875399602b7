/*
 * Parameterless contract whose invoke yields an array of SfArticleCategory.
 */
package ru.jalbetor.catalog.interactors

import ru.jalbetor.catalog.model.sfiles.SfArticleCategory

interface GetSfArticleCategoriesInteractor : BaseInteractor.Interactor<Array<SfArticleCategory>>
