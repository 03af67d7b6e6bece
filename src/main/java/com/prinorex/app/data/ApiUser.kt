/*
 * Serializable user record with only name and admin flag, module-internal.
 */
package com.prinorex.app.data

import kotlinx.serialization.Serializable

@Serializable
internal data class ApiUser(val username: String, val isAdmin: Boolean)
