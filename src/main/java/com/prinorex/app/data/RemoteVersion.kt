package com.prinorex.app.data

import kotlinx.serialization.Serializable

/**
 * Remote version descriptor: version code, version name and the APK location.
 */
@Serializable
data class RemoteVersion(
    val code: Int,
    val name: String,
    val apk: String,
)
