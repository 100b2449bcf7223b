package com.galneria.live.comun

/**
 * A request body that writes itself as JSON; ScalarRequestBodyConverter sends it as
 * application/json, and a null text sends no body.
 */
interface MyBody {
    fun toJsonString(): String?
}
