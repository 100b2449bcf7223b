package com.valnolio.inthegametv.domain.useCase.base

import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Класс инкапсулирует выполнение логики, в том числе выносит все вычисления на предоставленный
 * [CoroutineDispatcher], оборачивает ответ в [Resource], логирует и перехватывает ошибки
 *
 * @param P тип входного параметра
 * @param R тип результата работы UseCase
 */
abstract class UseCase<in P, R>(private val coroutineDispatcher: CoroutineDispatcher) {
    /**
     * Only Exception is caught, so an Error still reaches the caller.
     */
    suspend operator fun invoke(parameters: P): Resource<R> =
        try {
            withContext(coroutineDispatcher) {
                Resource.Success(execute(parameters))
            }
        } catch (exception: Exception) {
            // localizedMessage may be null, so toString() is the fallback and the log line is
            // never empty.
            Logger.w("UseCase", (exception.localizedMessage ?: exception.toString()))
            Resource.Failure(exception)
        }

    @Throws(RuntimeException::class)
    protected abstract suspend fun execute(parameters: P): R
}
