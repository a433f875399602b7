/*
 * Contract for fetching one article by id. The result type is nullable, so a Success may carry
 * null.
 */
package ru.jalbetor.catalog.interactors

import ru.jalbetor.catalog.model.sfiles.SfArticle

interface GetSfArticleByIdInteractor :
    BaseInteractor.ParameterizedInteractor<GetSfArticleByIdInteractor.Params, SfArticle?> {

    data class Params(val sfArticleId: Long) : BaseInteractor.ParameterizedInteractor.Params
}
