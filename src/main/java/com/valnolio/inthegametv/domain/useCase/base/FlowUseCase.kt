package com.valnolio.inthegametv.domain.useCase.base

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn

/**
 * Класс инкапсулирует выполнение Flow, оборачивая все возвращаемые Flow в значения [Resource]
 *
 * @param P тип входного параметра
 * @param R тип результата работы Flow
 */
abstract class FlowUseCase<in P, R>(private val coroutineDispatcher: CoroutineDispatcher) {

    /**
     * Errors thrown by execute end the flow with a single Failure emission. Failure only takes an
     * Exception, so the Throwable is wrapped.
     */
    operator fun invoke(parameters: P): Flow<Resource<R>> {
        return execute(parameters)
            .catch {
                it.printStackTrace()
                emit(Resource.Failure(Exception(it)))
            }.flowOn(coroutineDispatcher)
    }

    protected abstract fun execute(parameters: P): Flow<Resource<R>>
}
