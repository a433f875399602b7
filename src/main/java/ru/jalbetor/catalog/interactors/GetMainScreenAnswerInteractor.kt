/*
 * Contract for loading the MainScreenAnswer, which takes no parameters.
 */
package ru.jalbetor.catalog.interactors

import ru.jalbetor.catalog.model.MainScreenAnswer

interface GetMainScreenAnswerInteractor : BaseInteractor.Interactor<MainScreenAnswer>
