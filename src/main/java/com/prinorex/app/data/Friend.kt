package com.prinorex.app.data

import kotlinx.serialization.Serializable

/** A friend, whether each side added the other, and their progress rows. */
@Serializable
data class Friend(
    val username: String,
    val youAdded: Boolean,
    val addedYou: Boolean,
    val progress: List<ProgressRow>,
)
