package com.prinorex.app.data

/** State of an in-app update: idle, downloading, installing, waiting for a
 * permission, or failed. */
sealed interface UpdateStage {
    /**
     * Idle and Installing are data objects, so each is one instance and every Installing compares
     * equal; it carries no version or progress.
     */
    data object Idle : UpdateStage
    /** Download in progress; [percent] is the progress reported so far. */
    data class Downloading(val percent: Int) : UpdateStage
    data object Installing : UpdateStage
    /** Installing [version] needs a permission the user has to grant first. */
    data class NeedsPermission(val version: RemoteVersion) : UpdateStage
    data class Failed(val message: String) : UpdateStage
}
