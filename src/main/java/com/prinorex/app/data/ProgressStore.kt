package com.prinorex.app.data

import android.content.Context
import android.content.SharedPreferences
import kotlinx.serialization.json.Json
import prinorex.engine.Puzzle

class ProgressStore(context: Context) {
    /** Bumped by each [startOver]. */
    var epoch = 0
        private set
    private val prefs = context.getSharedPreferences("progress", Context.MODE_PRIVATE)
    private val json = Json { ignoreUnknownKeys = true }

    // Resume an in-progress solve only if fingerprint and tile count match,
    // so a saved rotation can never be applied to a different layout.
    fun attempt(p: Puzzle): Attempt? {
        val raw = prefs.getString("attempt:${p.id}", null) ?: return null
        // Malformed or undecodable JSON yields null, so a corrupt entry reads as "no attempt"
        // instead of throwing. Unknown fields are ignored when decoding.
        return runCatching { json.decodeFromString(Attempt.serializer(), raw) }.getOrNull()
            ?.takeIf { it.fingerprint == p.fingerprint && it.rotations.size == p.tiles.size }
    }

    fun save(p: Puzzle, a: Attempt) {
        prefs.edit().putString("attempt:${p.id}", json.encodeToString(Attempt.serializer(), a)).apply()
    }

    fun clear(p: Puzzle) {
        prefs.edit().remove("attempt:${p.id}").apply()
    }

    /** Wipe all progress, the tutorial and last-puzzle markers, and the unlock
     *  and preview dev switches for a fresh start. */
    fun startOver() {
        // The epoch is held only in memory, so it restarts at 0 with each new store.
        epoch += 1
        val stale = prefs.all.keys.filter { it.startsWith("attempt:") || it.startsWith("quiltSewn:") }
        prefs.edit().apply {
            stale.forEach { remove(it) }
            // The mat and the other dev settings are kept; only these markers and the two switches
            // below are reset.
            remove("tutorialDone"); remove("lastPuzzle")
            putBoolean("dev:unlockAll", false); putBoolean("dev:previewQuilts", false)
            apply()
        }
    }

    /** Drop in-progress attempts whose puzzle is not among [puzzles] or whose
     *  saved attempt no longer fits that puzzle. Returns how many were cleared. */
    fun reconcile(puzzles: List<Puzzle>): Int {
        val valid = puzzles.associateBy { it.id }
        val stale = prefs.all.keys
            .filter { it.startsWith("attempt:") }
            .filter { key ->
                val puzzle = valid[key.removePrefix("attempt:")]
                // This drops attempts for unknown ids, and also ones that fail to decode or no
                // longer match the fingerprint or tile count, because attempt() returns null for
                // all of these.
                puzzle == null || attempt(puzzle) == null
            }
        // Skips opening an editor when nothing is stale.
        if (stale.isNotEmpty()) prefs.edit().apply { stale.forEach { remove(it) }; apply() }
        return stale.size
    }

    var mat: String
        get() = prefs.getString("mat", "sage") ?: "sage"
        set(v) { prefs.edit().putString("mat", v).apply() }

    /** Per quilt pack: whether it has been marked sewn. */
    fun quiltSewn(packId: String): Boolean = prefs.getBoolean("quiltSewn:$packId", false)
    fun markQuiltSewn(packId: String) {
        prefs.edit().putBoolean("quiltSewn:$packId", true).apply()
    }

    var tutorialDone: Boolean
        get() = prefs.getBoolean("tutorialDone", false)
        set(v) { prefs.edit().putBoolean("tutorialDone", v).apply() }

    var lastPuzzle: String?
        get() = prefs.getString("lastPuzzle", null)
        set(v) { prefs.edit().putString("lastPuzzle", v).apply() }

    var settings: DevSettings
        get() = DevSettings(
            feedback = runCatching {
                // valueOf throws on an unrecognized stored name, so that value falls back to GLOW.
                FeedbackMode.valueOf(prefs.getString("dev:feedback", null) ?: FeedbackMode.GLOW.name)
            }.getOrDefault(FeedbackMode.GLOW),
            uprightText = prefs.getBoolean("dev:upright", true),
            condensed = prefs.getBoolean("dev:condensed", false),
            showSolution = prefs.getBoolean("dev:solution", false),
            showCandidates = prefs.getBoolean("dev:candidates", false),
            unlockAll = prefs.getBoolean("dev:unlockAll", false),
            previewQuilts = prefs.getBoolean("dev:previewQuilts", false),
        )
        set(s) {
            prefs.edit()
                .putString("dev:feedback", s.feedback.name)
                .putBoolean("dev:upright", s.uprightText)
                .putBoolean("dev:condensed", s.condensed)
                .putBoolean("dev:solution", s.showSolution)
                .putBoolean("dev:candidates", s.showCandidates)
                .putBoolean("dev:unlockAll", s.unlockAll)
                .putBoolean("dev:previewQuilts", s.previewQuilts)
                .apply()
        }

    // Applied once per install: the feedback mode defaults to Glow, and later
    // changes in the dev settings are kept from then on.
    init {
        // This runs on every construction, but the flag limits the write to the first one. After
        // that, a user-chosen mode is never overwritten.
        if (!prefs.getBoolean("dev:glowDefaultApplied", false)) {
            prefs.edit()
                .putString("dev:feedback", FeedbackMode.GLOW.name)
                .putBoolean("dev:glowDefaultApplied", true)
                .apply()
        }
    }
}

/** Better(mine, other): keep ours unless theirs is present and ours isn't better. */
fun better(a: Best?, b: Best?): Best? = if ((a == null || !a.isBetterThan(b)) && b != null) b else a
