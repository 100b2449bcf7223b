package com.valnolio.storket

/**
 * File-private, so these constants are visible only inside StorketImpl.kt.
 */
private const val VALIDATE_EXPIRE_AT = true
private const val BASE_PING_RATIO = 3
