/*
 * Carries a signed-in user with its access and refresh tokens, serializable through
 * kotlinx.serialization.
 */
package com.prinorex.app.data

import kotlinx.serialization.Serializable

@Serializable
internal data class AuthResponse(
  val user: ApiUser,
  val accessToken: String,
  val refreshToken: String,
)
