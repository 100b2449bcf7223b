package com.valnolio.inthegametv.domain.useCase.base

/**
 * Класс инкапсулирует синхронное выполнение логики
 *
 * @param P тип входного параметра
 * @param R тип результата работы UseCase
 */
abstract class NotSuspendableUseCase<in P, out R> {
    /**
     * Runs on the caller's thread. Exceptions from execute reach the caller unwrapped.
     */
    operator fun invoke(parameters: P): R {
        return execute(parameters)
    }

    @Throws(RuntimeException::class)
    protected abstract fun execute(parameters: P): R
}
