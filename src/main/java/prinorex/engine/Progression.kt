package prinorex.engine

import kotlin.math.ceil

/**
 * Pure progression logic: which packs are open, given which core levels have been solved.
 *
 * The core ladder is ordered; level 1 is open; each next level opens once the previous has been
 * solved at [needed] or better. *Extra* packs open independently, each once the pack it names in
 * [PackMeta.unlocksWith] is open.
 */
object Progression {
    /** Share of a level's seams that must be solved for the level to count as solved. */
    const val UNLOCK_SHARE = 0.6

    /** Seams needed for a [size]-seam level to be considered solved (ceil, so 0.6 over 5 = 3). */
    fun needed(size: Int): Int = ceil(size * UNLOCK_SHARE - 1e-9).toInt()

    /**
     * [packs] pair each [PackMeta] with its seam count (so progression works on proportion, not an
     * absolute number). [solved] maps pack id → seams solved. A pack counts as solved when its solve
     * count reaches [needed] of its seam count. Returns the set of pack ids the player may open.
     */
    fun open(packs: List<Pair<PackMeta, Int>>, solved: Map<String, Int>): Set<String> {
        // sortedBy is stable, so core packs with equal order keep their list order.
        val core = packs.filter { it.first.unlocksWith == null }.sortedBy { it.first.order }
        val open = mutableSetOf<String>()
        core.forEachIndexed { i, (meta, count) ->
            if (i == 0 || (open.contains(core[i - 1].first.id) && (solved[core[i - 1].first.id] ?: 0) >= needed(core[i - 1].second))) {
                open.add(meta.id)
            } else {
                return@forEachIndexed
            }
        }
        // Extras open only when the pack they name is already in the set.
        packs.filter { it.first.unlocksWith in open }.forEach { open.add(it.first.id) }
        return open
    }
}
