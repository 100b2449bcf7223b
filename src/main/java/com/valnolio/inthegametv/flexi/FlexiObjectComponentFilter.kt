package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.components.layout.FlexiObjectComponent

/**
 * Filter function to check if object is a FlexiObjectComponent
 */
private val FlexiObjectComponentFilter: (Any?) -> Boolean = {
    it is FlexiObjectComponent
}
