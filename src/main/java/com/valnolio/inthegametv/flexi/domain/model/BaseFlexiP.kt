package com.valnolio.inthegametv.flexi.domain.model

import kotlin.reflect.KProperty1

/**
 * Mappings are written into properties by reflection, so renaming a property breaks every
 * destination segment that names it.
 */
abstract class BaseFlexiP : IFlexiP {
    abstract val classId: String?

    override fun applyMapping(destination: FlexiMappingDestination, value: String, node: IFlexiP?) {
        applyMappingInternal(destination, value, node)
    }

    /**
     * The value type is not checked here; a mismatch only surfaces at the reflective field write.
     */
    override fun applyMappingList(
        destination: FlexiMappingDestination,
        values: List<String>,
        node: IFlexiP?,
    ) {
        applyMappingInternal(destination, values, node)
    }

    /**
     * Applies a [value] to the property indicated via the [destination] segments chain to the tree
     * item indicated in [node] or if [node] is null to the item with its classId in the
     * destination
     *
     * @param destination (FlexiMappingDestination) structure describing the root item, a chain of properties
     *          needed to get the actual item and then the accessor of its property.
     * @param value (T) the actual value to be applied to the property
     * @param node (IFlexiP?) optional value target to start at and if not present here then for items with a matching classId
     */
    protected fun <T> applyMappingInternal(
        destination: FlexiMappingDestination,
        value: T,
        node: IFlexiP? = null,
    ) {
        // Without a node, the mapping is applied to each item from findNodesByClassId; this base
        // version yields either [this] or an empty list.
        if (node == null) {
            findNodesByClassId(destination.classId).forEach { applyMappingInternal(destination, value, it) }
            return
        }
        var rootItem: Any = node

        // follow the list until the last part
        destination.segments
            .dropLast(1)
            .forEach { property ->
                // if current item is a FlexiElement and property in chain is "analytics"
                // than use the "videoAnalytics" property instead of "analytics" to eventually
                // reach the last part
                if ((rootItem is FlexiElement) && "analytics" == property) {
                    rootItem = readInstanceProperty<Any>(rootItem, "videoAnalytics")
                } else {
                    rootItem = readInstanceProperty<Any>(rootItem, property)
                }
                // TODO: perform an error handling if nothing was found instead of having a crash
            }
        // determine the field to apply the value to
        // if field is "value" then also set valueProvidedByMapping flag to true
        if ((rootItem is FlexiElement) && (destination.segments.last() == "value")) {
            (rootItem as FlexiElement).isValueProvidedByMapping = true
        }
        // getDeclaredField searches only the runtime class itself, not superclasses, so the last
        // segment must name a field declared there or NoSuchFieldException is thrown.
        val field = rootItem::class.java.getDeclaredField(destination.segments.last())
        // Required because the backing fields of Kotlin properties are private.
        field.isAccessible = true
        // This writes the backing field directly and bypasses any custom setter. A value of the
        // wrong type makes set throw IllegalArgumentException.
        field.set(rootItem, value)
    }

    /**
     * Find all nodes in the tree with the corresponding, whitespace separated [classId]
     */
    override fun findNodesByClassId(classId: String): List<IFlexiP> {
        // if my classId belongs to the IDs passed, then return "this" in the List
        return this.classId
            ?.split(" ")
            ?.takeIf { it.contains(classId) }
            ?.let { listOf(this) }
            ?: listOf()
    }

    /**
     * Reads the property named [propertyName] of [instance] via reflection
     */
    @Suppress("UNCHECKED_CAST")
    fun <R> readInstanceProperty(instance: Any, propertyName: String): R {
        // first throws NoSuchElementException when no member has this name. A function with that
        // name fails the KProperty1 cast.
        val property = instance::class.members
            .first { it.name == propertyName } as KProperty1<Any, *>
        return property.get(instance) as R
    }
}
