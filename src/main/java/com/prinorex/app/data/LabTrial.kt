package com.prinorex.app.data

import prinorex.engine.Puzzle

/**
 * A Lab trial: its id and the puzzles it runs.
 */
class LabTrial(val id: String, val puzzles: List<Puzzle>) {
    /**
     * Built again from the id on every read. Nothing is cached here.
     */
    val info: LabInfo get() = LabInfo.of(id)
}
