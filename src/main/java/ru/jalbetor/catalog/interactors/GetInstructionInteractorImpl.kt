/*
 * Requests the instructions for params.modelCode through Requester and wraps the resulting array
 * in a CoroutineResult instead of letting errors escape.
 */
package ru.jalbetor.catalog.interactors

import java.util.concurrent.CancellationException

import ru.jalbetor.catalog.model.support.Instruction
import ru.jalbetor.catalog.server.Requester
import ru.jalbetor.catalog.utils.CoroutineResult

class GetInstructionInteractorImpl : GetInstructionInteractor {
    override suspend fun invoke(params: GetInstructionInteractor.Params): CoroutineResult<Array<Instruction>> {
        return try {
            val result: Array<Instruction> = Requester.getInstruction(params.modelCode)
            CoroutineResult.Success(result)
        }catch (exc:CancellationException) {
            throw exc
        }catch (exc:Throwable){
            CoroutineResult.Failure(exc)
        }
    }
}
