package com.npaw.shared.core.params

import java.lang.reflect.Method

/**
 * One method annotated with [Param] and the object it is called on.
 */
class Provider(val annotation: Param, val method: Method, val provider: Any) {
    init {
        method.isAccessible = true
    }
}
