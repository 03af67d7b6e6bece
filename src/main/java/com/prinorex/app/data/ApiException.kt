package com.prinorex.app.data

/**
 * A zero status means no response arrived; any other value came from the server.
 */
class ApiException(val status: Int, message: String) : Exception(message) {
    /** No response from the server at all (status 0). */
    val offline: Boolean get() = status == 0
}
