package com.prinorex.app.data

import android.content.Context

import prinorex.engine.Lexicon
import prinorex.engine.Progression
import prinorex.engine.Puzzle
import prinorex.engine.PuzzleSet

/**
 * The content shipped with the app: the puzzle packs, the dictionary asset their puzzles name,
 * the tutorial's own puzzles and the lab's calibration trials. Nothing here is hardcoded in
 * Kotlin — the packs are pack-*.json assets, the dictionary a text asset.
 */
class Content(
    val lexicon: Lexicon,
    val packs: List<Pack>,
    val tutorial: List<Puzzle> = emptyList(),
    /** The calibration trials (lab-*.json). */
    val lab: List<LabTrial> = emptyList(),
) {
    // Derived once, whatever a screen asks repeatedly: the offered puzzles in pack order,
    // owned by their packs.
    val puzzles: List<Puzzle> = packs.flatMap { it.puzzles }
    /**
     * Ids are unique after load; if two packs did share one, toMap would keep the later pack.
     */
    private val packOfId: Map<String, Pack> = packs.flatMap { pack ->
        pack.puzzles.map { it.id to pack }
    }.toMap()

    /**
     * Throws for a puzzle outside every pack, such as a tutorial or lab puzzle.
     */
    fun packOf(p: Puzzle): Pack = packOfId.getValue(p.id)
    /**
     * indexOf gives -1 for a puzzle that is not in the list, here and in globalIndex.
     */
    fun indexInPack(p: Puzzle): Int = packOf(p).puzzles.indexOf(p)
    fun globalIndex(p: Puzzle): Int = puzzles.indexOf(p)

    fun pack(id: String): Pack? = packs.firstOrNull { it.id == id }

    /** Every pack when unlock-all is set, otherwise the packs earned by play. */
    fun openPacks(store: ProgressStore): Set<String> =
        if (store.settings.unlockAll) packs.map { it.id }.toSet() else earnedPacks(store)

    /** The packs really earned by play — on their own, regardless of the unlock-all setting. */
    fun earnedPacks(store: ProgressStore): Set<String> = Progression.open(
        packs.map { it.meta to it.puzzles.size },
        packs.associate { it.id to solvedIn(it, store) },
    )

    /**
     * A puzzle with no attempt counts as unsolved, as does one attempted but not sewn.
     */
    fun solvedIn(pack: Pack, store: ProgressStore): Int =
        pack.puzzles.count { store.attempt(it)?.sewn == true }

    companion object {
        /** Loads every pack-*.json asset, the dictionary its puzzles name (a deliberate
         *  fail-fast: a pack naming a dictionary that does not ship is a broken build, not a
         *  condition to recover), the tutorial's puzzles from tutorial.json and the lab-*.json
         *  trials — loaded once here, the lexicon shared through every level after.
         *
         *  Rejects content that breaks a structural invariant: puzzle ids are globally unique
         *  across packs, and every pack names one dictionary version — one lexicon serves the
         *  whole flattened list. */
        fun load(context: Context): Content {
            // A null listing counts as no packs, which then fails the version check below.
            val names = context.assets.list("")?.filter { it.startsWith("pack-") && it.endsWith(".json") }
                ?: emptyList()
            // Main packs sort before side packs (false sorts first), then each group by its order
            // field; puzzles keeps this order.
            val packs = names.map { name ->
                val set = PuzzleSet.parse(context.assets.open(name).bufferedReader().use { it.readText() })
                Pack(checkNotNull(set.pack) { "$name has no pack section" }, set.puzzles)
            }.sortedWith(compareBy({ it.isSide }, { it.meta.order }))
            // Uniqueness across packs: a duplicate id would shadow another puzzle.
            val all = packs.flatMap { it.puzzles }
            check(all.map { it.id }.toSet().size == all.size) { "puzzle ids must be unique across packs" }
            // One lexicon for the whole flattened list: the dictionary version is per-puzzle, so a
            // mixed load has no single dictionary to bind here — refuse a pack that switches
            // version rather than quietly ignore its puzzles.
            val versions = all.map { it.dictionaryVersion }.distinct()
            // With no pack assets this list is empty and the check fails too, so content without
            // packs never loads.
            check(versions.size == 1) { "one dictionary version across all packs — found $versions" }
            // The check above leaves exactly one version, so single() cannot throw here.
            val version = versions.single()
            val lexicon = Lexicon.parse(
                version,
                context.assets.open("prinorex-accept-v$version.txt").bufferedReader().use { it.readText() },
            )
            // The tutorial is optional: without tutorial.json it is an empty list.
            val tutorial = if ("tutorial.json" in (context.assets.list("") ?: emptyArray())) {
                PuzzleSet.parse(
                    context.assets.open("tutorial.json").bufferedReader().use { it.readText() },
                ).puzzles.also { puzzles ->
                    // The lesson is bound to the one dictionary the app loads.
                    check(puzzles.all { it.dictionaryVersion == version }) {
                        "the tutorial uses another dictionary version"
                    }
                }
            } else emptyList()
            // A calibration trial that uses another lexicon than the app's could not be
            // compared — refuse it. Same fail-fast rule as the packs.
            val lab = context.assets.list("")?.filter { it.startsWith("lab-") && it.endsWith(".json") }
                ?.map { name ->
                    val trial = PuzzleSet.parse(context.assets.open(name).bufferedReader().use { it.readText() })
                    check(trial.puzzles.all { it.dictionaryVersion == version }) {
                        "$name uses another dictionary version"
                    }
                    LabTrial(trial.name, trial.puzzles)
                }
                ?.sortedBy { it.info.order }
                ?: emptyList()
            // The packs are already sorted here, so puzzles follows pack order.
            return Content(lexicon, packs, tutorial, lab)
        }
    }
}
