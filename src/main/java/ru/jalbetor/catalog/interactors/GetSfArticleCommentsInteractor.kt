/*
 * Contract for loading an article's comments, optionally starting from a given comment id.
 */
package ru.jalbetor.catalog.interactors

import ru.jalbetor.catalog.model.sfiles.SfArticleComment

interface GetSfArticleCommentsInteractor :
    BaseInteractor.ParameterizedInteractor<GetSfArticleCommentsInteractor.Params, Array<SfArticleComment>> {

    /**
     * fromId defaults to null when no starting comment is given, and the implementation turns that
     * null into its own sentinel.
     */
    data class Params(val articleId: Long, val fromId: Long? = null) :
        BaseInteractor.ParameterizedInteractor.Params
}
