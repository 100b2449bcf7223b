package com.npaw.shared.core.params.repository

/**
 * Gives the values of params by key.
 */
interface ParamsRepository {
    fun refreshProviders()
    fun destroy()
    fun getParams(params: List<String>, extraParams: Map<String, String> = emptyMap()): Map<String, String>
    fun getParam(param: String): Any?
}

/**
 * The objects whose [com.npaw.shared.core.params.Param] methods a [ParamsRepository] reads.
 */
interface ParamsProviders {
    val providers: List<Any>
}
