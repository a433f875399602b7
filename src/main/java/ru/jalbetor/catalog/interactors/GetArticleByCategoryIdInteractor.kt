/*
 * Contract for loading the articles of one category, which is chosen by the categoryId carried in
 * Params.
 */
package ru.jalbetor.catalog.interactors

import ru.jalbetor.catalog.model.support.Article

interface GetArticleByCategoryIdInteractor : BaseInteractor.ParameterizedInteractor<GetArticleByCategoryIdInteractor.Params, Array<Article>>{
    data class Params(val categoryId : Long) : BaseInteractor.ParameterizedInteractor.Params
}
