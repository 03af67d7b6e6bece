package prinorex.engine

/**
 * Design metrics for a generated board, derived from the solver, the simulated
 * players and the vocabulary.
 */
object Analysis {

    /**
     * Compute [Metrics] for [board] played from [start], with [intended] as the
     * design's seam words: solution count and lock profile, live rotation
     * pairs that do not read the intended word, near-miss counts, fragment
     * role-ambiguity, the spinner and reasoner results, and the hardest
     * intended word with its band.
     */
    fun metrics(
        board: Board,
        start: IntArray,
        intended: List<SeamWord>,
        vocab: Vocabulary,
        seed: Long,
    ): Metrics {
        val table = SeamTable.of(board, vocab.lexicon)
        // The same board scored only against familiar words.
        val familiar = SeamTable(board) { it in vocab.familiarWords }
        val solver = Solver(table)
        // A limit of 2 is enough to tell a unique board from one with several solutions, and
        // near-miss counting runs only when the count is exactly 1.
        val result = solver.solve(2)
        val candidates = solver.candidates()
        // Live rotation pairs on each seam that do not read its intended word.
        var decoys = 0
        var familiarDecoys = 0
        for (seam in board.seams) {
            // intended is indexed by seam index, so it needs one entry per seam.
            val word = intended[seam.index]
            for (rotationA in board.tiles[seam.a].distinctRotations) {
                for (rotationB in board.tiles[seam.b].distinctRotations) {
                    if (table.isLive(seam.index, rotationA, rotationB) &&
                        (board.lead(seam, rotationA) != word.lead || board.tail(seam, rotationB) != word.tail)
                    ) {
                        decoys++
                        if (familiar.isLive(seam.index, rotationA, rotationB)) familiarDecoys++
                    }
                }
            }
        }
        val (nearMissSingle, nearMissDouble) = nearMisses(table, result.count)
        val fragments = board.tiles.flatMap { it.fragments }.filter { it.isNotEmpty() }
        val ambiguity =
            if (fragments.isEmpty()) 0 else Math.round(fragments.sumOf { vocab.roleAmbiguity(it) } * 100 / fragments.size).toInt()

        val spin = Spinner.play(table, start, seed)
        // The reasoner plays against the familiar-only table, and the spinner against the full
        // lexicon.
        val thinking = Reasoner.play(familiar, start)
        // Picks the highest band, then the lowest familiarity score, then the alphabetically last
        // word. Throws if intended is empty.
        val hardest = intended.map { it.word }.maxWith(
            compareBy<String> { vocab.band(it) }.thenByDescending { vocab.familiarity.score(it) }.thenBy { it },
        )
        return Metrics(
            board.seams.size,
            result.count,
            candidates.toList(),
            candidates.count { it == 1 },
            result.rounds,
            result.guesses,
            result.backtracks,
            decoys,
            familiarDecoys,
            nearMissSingle,
            nearMissDouble,
            table.liveCount(start),
            ambiguity,
            spin.solveRate,
            spin.medianTaps,
            thinking.rounds,
            thinking.guesses,
            thinking.deadEnds,
            hardest,
            vocab.band(hardest),
        )
    }

    private const val NEAR_MISS_LIMIT = 100_000

    /**
     * Extra solutions that appear when one seam, or a pair of seams, is
     * disabled. Only computed for unique-solution boards; otherwise both are 0.
     */
    private fun nearMisses(table: SeamTable, solutions: Int): Pair<Int, Int> {
        if (solutions != 1) return 0 to 0
        val seamCount = table.board.seams.size
        // The unique solution still holds with a seam disabled, so subtracting 1 leaves only the
        // extra solutions.
        val singles = IntArray(seamCount) { i -> countNearMiss(seamCount, table, i) - 1 }
        var doubles = 0
        // Pairs count only what their two single-seam counts do not already explain.
        for (i in 0 until seamCount) for (j in i + 1 until seamCount) {
            // Example: singles of 2 and 1, and 5 solutions with both seams off, add 5 - 1 - 2 - 1
            // = 1.
            doubles += countNearMiss(seamCount, table, i, j) - 1 - singles[i] - singles[j]
        }
        return singles.sum() to doubles
    }

    private fun countNearMiss(seamCount: Int, table: SeamTable, vararg disabled: Int): Int {
        val seamLive = BooleanArray(seamCount) { it !in disabled }
        return Solver(table, seamLive).solve(NEAR_MISS_LIMIT).count
    }
}
