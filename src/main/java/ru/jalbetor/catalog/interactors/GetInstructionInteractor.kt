/*
 * Contract for fetching the instructions that match a model code, given as a String.
 */
package ru.jalbetor.catalog.interactors

import ru.jalbetor.catalog.model.support.Instruction

interface GetInstructionInteractor : BaseInteractor.ParameterizedInteractor<GetInstructionInteractor.Params, Array<Instruction>> {
    data class Params(val modelCode: String) : BaseInteractor.ParameterizedInteractor.Params
}
