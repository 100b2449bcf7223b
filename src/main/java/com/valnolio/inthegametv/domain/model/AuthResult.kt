/*
 * Authentication outcome: registered, logged in or failed; asString labels it, and an Error uses
 * the message or else toString.
 */
package com.valnolio.inthegametv.domain.model

sealed class AuthResult {
    object Registered : AuthResult() {
        override fun asString() = "Registered"
    }
    object Login : AuthResult() {
        override fun asString() = "Login"
    }
    data class Error(val ex : Throwable) : AuthResult() {
        override fun asString() = this.ex.message ?: this.ex.toString()
    }

    abstract fun asString() : String
}
