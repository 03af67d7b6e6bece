package com.prinorex.app.data

import kotlinx.serialization.Serializable

/**
 * Serialized shape: `{ "progress": [ ... ] }`.
 */
@Serializable
private data class ProgressBody(val progress: List<ProgressRow>)
