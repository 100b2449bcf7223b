/*
 * Declares suspending retrieval: init takes a source string and returns a Boolean, retrive and
 * retriveList turn mapping sources into strings, and release takes no arguments.
 */
package com.valnolio.inthegametv.flexi.domain

import com.valnolio.inthegametv.flexi.domain.model.BaseFlexiMappingSource

interface IFlexiDataRetriever {
    suspend fun init(source: String): Boolean

    suspend fun retrive(source: BaseFlexiMappingSource): String

    suspend fun retriveList(sources: List<BaseFlexiMappingSource>): List<String>

    suspend fun release()

}
