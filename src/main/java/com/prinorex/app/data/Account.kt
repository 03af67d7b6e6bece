/*
 * Serializable record of a signed-in user, with access and refresh tokens.
 */
package com.prinorex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class Account(
    val username: String,
    val isAdmin: Boolean,
    val accessToken: String,
    val refreshToken: String,
)
