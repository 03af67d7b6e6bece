package com.prinorex.app.data

import kotlinx.serialization.Serializable

/** Wrapper for a friends list (`{ "friends": [...] }`). */
@Serializable
internal data class FriendsBody(val friends: List<Friend>)
