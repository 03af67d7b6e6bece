package com.prinorex.app.data

import kotlinx.serialization.Serializable

/**
 * Serialized shape: `{ "progress": [ ... ] }`.
 */
@Serializable
internal data class ProgressBody(val progress: List<ProgressRow>)
