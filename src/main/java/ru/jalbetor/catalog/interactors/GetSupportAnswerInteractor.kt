/*
 * Parameterless contract whose invoke yields a SupportAnswer wrapped in a CoroutineResult.
 */
package ru.jalbetor.catalog.interactors

import ru.jalbetor.catalog.model.support.SupportAnswer

interface GetSupportAnswerInteractor : BaseInteractor.Interactor<SupportAnswer>
