/*
 * Contract for fetching the articles in a category, keyed by a numeric categoryId and yielding an
 * array of SfArticle.
 */
package ru.jalbetor.catalog.interactors

import ru.jalbetor.catalog.model.sfiles.SfArticle

interface GetSfArticleByCategoryIdInteractor :
    BaseInteractor.ParameterizedInteractor<GetSfArticleByCategoryIdInteractor.Params, Array<SfArticle>> {

    data class Params(val categoryId: Long) : BaseInteractor.ParameterizedInteractor.Params
}
