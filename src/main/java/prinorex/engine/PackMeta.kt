package prinorex.engine

import kotlinx.serialization.Serializable

/**
 * Metadata for a puzzle pack: its identity, presentation, stitch, position in the arc, and the
 * optional pack that unlocks it.
 *
 * [order] sequences the core ladder (lower first) for progression. [unlocksWith], when set on an
 * *extra* pack, names the core pack whose opening unlocks it (independently of ladder order); core
 * packs leave it null. See [Progression].
 */
@Serializable
data class PackMeta(
    val id: String,
    val title: String,
    val blurb: String,
    val stitch: Stitch,
    val order: Int,
    val unlocksWith: String? = null,
)
