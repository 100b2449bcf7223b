package com.valnolio.inthegametv.domain.useCase.base

/**
 * Класс обрабатывает все возможные исходы выполнения операции
 */
sealed class Resource<out T> {
    /**
     * Операция выполнена успешно
     */
    data class Success<T>(val value: T) : Resource<T>()

    /**
     * Операция завершилась ошибкой
     */
    data class Failure(val throwable: Exception) : Resource<Nothing>()

    /**
     * Операция выполняется
     */
    data class Loading<T>(val data: T) : Resource<T>()

    /**
     * Only Success counts in these helpers, and Loading data is never returned. For a nullable T,
     * null cannot tell a failure from a successful null. The Boolean overload returns defaultValue
     * for both Loading and Failure.
     */
    companion object {
        /**
         * Получить [Resource.Success.value] из данного ресурса как T или null, если ресурс не успешен
         */
        fun <T> Resource<T>.asSuccessful(): T? =
            (this as? Resource.Success)?.value

        /**
         * Получить [Resource.Success.value] из данного ресурса как [Boolean]
         */
        fun Resource<Boolean>.asSuccessful(defaultValue: Boolean = false): Boolean =
            (this as? Resource.Success)?.value ?: defaultValue

        /**
         * Получить [Resource.Failure.throwable] из данного ресурса как [Exception]
         */
        fun <T> Resource<T>.asError(): Exception? =
            (this as? Resource.Failure)?.throwable
    }

}
