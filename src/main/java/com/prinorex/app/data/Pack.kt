package com.prinorex.app.data

import prinorex.engine.PackMeta
import prinorex.engine.Puzzle

/**
 * A pack: its [meta] and its puzzles.
 */
class Pack(val meta: PackMeta, val puzzles: List<Puzzle>) {
    val id: String get() = meta.id
    val isSide: Boolean get() = meta.unlocksWith != null

    /** The single size label shared by all puzzles, or "first – last" of the distinct labels. */
    val sizes: String get() {
        val labels = puzzles.map { it.sizeLabel }.distinct()
        // Needs at least one puzzle, since first() throws on an empty list. Labels keep first-seen
        // order, so A, B, A gives "A – B".
        return if (labels.size == 1) labels[0] else "${labels.first()} – ${labels.last()}"
    }
}
