/*
 * Serializable pair of a username and its temporary password.
 */
package com.prinorex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class TempPassword(
    val username: String,
    val password: String,
)
