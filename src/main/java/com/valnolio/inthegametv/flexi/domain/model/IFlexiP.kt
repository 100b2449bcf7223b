/*
 * Lets a node find nodes by class id and apply one or several string values to a mapping
 * destination.
 */
package com.valnolio.inthegametv.flexi.domain.model

interface IFlexiP {
    fun findNodesByClassId(classId: String): List<IFlexiP>
    fun applyMapping(destination: FlexiMappingDestination, value: String, node: IFlexiP? = null)

    fun applyMappingList(destination: FlexiMappingDestination, values: List<String>, node: IFlexiP? = null)
}
