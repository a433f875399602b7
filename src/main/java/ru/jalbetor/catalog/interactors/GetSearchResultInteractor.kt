/*
 * Contract for running a search: a Params holding the query string goes in, and a CoroutineResult
 * of SearchContainer comes out.
 */
package ru.jalbetor.catalog.interactors

import ru.jalbetor.catalog.utils.SearchContainer

interface GetSearchResultInteractor :
    BaseInteractor.ParameterizedInteractor<GetSearchResultInteractor.Params, SearchContainer> {

    data class Params(val searchQuery: String) :
        BaseInteractor.ParameterizedInteractor.Params
}
