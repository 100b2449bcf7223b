package com.npaw.shared.core

/**
 * The http method of a request to our services.
 */
enum class HttpMethod {
    GET,
    POST
}
