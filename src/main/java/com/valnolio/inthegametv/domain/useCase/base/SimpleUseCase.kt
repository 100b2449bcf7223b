package com.valnolio.inthegametv.domain.useCase.base

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Класс инкапсулирует выполнение логики, выносит все вычисления на предоставленный
 * [CoroutineDispatcher], если он задан
 *
 * @param P тип входного параметра
 * @param R тип результата работы UseCase
 */
abstract class SimpleUseCase<in P, out R>(private val coroutineDispatcher: CoroutineDispatcher?) {
    suspend operator fun invoke(parameters: P): R {
        // Without a dispatcher, execute runs in the caller's context. In both branches exceptions
        // propagate to the caller and are not wrapped in a Resource.
        return if (coroutineDispatcher != null) {
            withContext(coroutineDispatcher) {
                execute(parameters)
            }
        } else {
            execute(parameters)
        }
    }

    @Throws(RuntimeException::class)
    protected abstract suspend fun execute(parameters: P): R
}
