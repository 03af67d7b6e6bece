/*
 * Checks a puzzle against the loaded vocabulary and gathers readable problems, each prefixed with
 * the puzzle id, instead of stopping at the first one. The checks run in a fixed order: versions
 * and seam type, board shape and the hole, tie and pull index lists, connectivity, fragments on
 * each tile, recorded seam words, then the start state and uniqueness through Solver, and last the
 * stored metrics, difficulty and fingerprint. A structural failure that later steps rely on
 * returns the list at once. An empty list means no problem was found.
 */
package prinorex.engine

import java.io.IOException
import java.security.NoSuchAlgorithmException

/**
 * Confirms that a puzzle file is true.
 */
object Verifier {

    /**
     * Highest share of seams that may be live at the start: with 20 seams, 5 live passes and 6
     * fail.
     */
    const val MAX_START_LIVE_SHARE = 0.25

    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun verify(p: Puzzle, vocab: Vocabulary): List<String> {
        val problems = mutableListOf<String>()
        // add returns a Boolean, so callers chain `.let { return problems }` on it for an early
        // exit.
        fun fail(s: String) = problems.add("${p.id}: $s")

        if (p.formatVersion != Puzzle.FORMAT_VERSION)
            fail("format version ${p.formatVersion}, expected ${Puzzle.FORMAT_VERSION}")
        if (p.dictionaryVersion != vocab.lexicon.version)
            fail("dictionary v${p.dictionaryVersion} but v${vocab.lexicon.version} is loaded")
        if (p.familiarityVersion != vocab.familiarity.version)
            fail("familiarity v${p.familiarityVersion} but v${vocab.familiarity.version} is loaded")

        val type = SeamType.entries.find { it.name == p.seamType }
        if (type == null) { fail("seam type ${p.seamType} isn't supported"); return problems }
        // Later steps index p.tiles by cell, so a 3×4 board must list exactly 12 tiles.
        if (p.tiles.size != p.rows * p.cols)
            fail("${p.tiles.size} tiles for a ${p.rows}×${p.cols} board").let { return problems }

        // Holes, ties and pulls must make sense on the board they have.
        val cells = p.rows * p.cols
        val holes = p.holes
        // Comparing the set size with the list size finds repeats: holes [2, 2] give a set of size
        // 1.
        if (holes.any { it !in 0 until cells } || holes.toSet().size != holes.size)
            fail("holes $holes don't fit the board").let { return problems }
        // Every tied index from every group, flattened, so a tile in two groups shows up as a
        // duplicate.
        val tied = p.ties.flatten()
        if (tied.any { it !in 0 until cells || it in holes } ||
            tied.toSet().size != tied.size || p.ties.any { it.size < 2 })
            fail("ties ${p.ties} must be groups of two or more different tiles, none a hole")
                .let { return problems }
        val followers = p.pulls.flatten()
        // Only the second element of each pair is checked for range, holes, ties and reuse, so one
        // leader may appear in several pairs.
        if (p.pulls.any { it.size != 2 || it[0] == it[1] } ||
            followers.any { it !in 0 until cells || it in holes || it in tied } ||
            followers.toSet().size != followers.size)
            fail("pulls ${p.pulls} must be [leader, follower] pairs of different tiles, " +
                    "none a hole or tied, none shared").let { return problems }
        for (group in p.ties)
            // A group with more than one distinct start rotation is reported, but checking goes
            // on.
            if (group.map { p.tiles[it].start }.distinct().size != 1)
                fail("tied tiles $group start differently, so they could never all be right")

        val board = p.board()
        val start = p.startRotations()

        // The cut-out must not tear the board apart.
        if (p.holes.isNotEmpty()) {
            // Walks from the first playable tile across seams, always taking the seam's other end.
            // If fewer tiles are reached than are playable, the holes have cut the board apart.
            val seen = HashSet<Int>()
            val stack = ArrayDeque<Int>(listOf(board.playable.first()))
            while (stack.isNotEmpty()) {
                val t = stack.removeFirst()
                if (seen.add(t))
                    for (s in board.seamsOf[t]) stack.add(if (s.a == t) s.b else s.a)
            }
            if (seen.size != board.playable.size)
                fail("the cut-outs split the board in two")
        }

        // Tiles: playable fragments, rim rules.
        for ((i, tile) in board.tiles.withIndex()) {
            // An out-of-range start is only reported here. The start-dependent checks further down
            // are skipped once this loop is done.
            if (p.tiles[i].start !in 0..3) fail("tile $i starts at rotation ${p.tiles[i].start}")
            if (board.isHole(i)) {
                if (tile.fragments.any { it.isNotEmpty() } || p.tiles[i].start != 0)
                    fail("hole $i must be a blank tile at rotation 0")
                continue
            }
            if (tile.isSymmetric) fail("tile $i ($tile) looks the same after turning")
            val distinct = tile.fragments.filter { it.isNotEmpty() }
            if (distinct.size != distinct.toSet().size) fail("tile $i ($tile) repeats a fragment")
            for (e in Edge.entries) {
                // Rotation 0 is the stored, solved orientation of the tile.
                val f = tile.at(e, 0)
                if (f.length > Vocabulary.MAX_FRAGMENT) fail("tile $i: fragment $f is longer than ${Vocabulary.MAX_FRAGMENT}")
                if (f.any { it !in 'A'..'Z' }) fail("tile $i: fragment '$f' isn't plain letters")
                if (vocab.isAvoided(f)) fail("tile $i: fragment $f is on the avoid list")
                // Rim edges follow the rim mode: BLANK needs an empty fragment, OPEN a non-empty
                // one. Inner edges must never be blank.
                val rim = board.isRim(i, e)
                if (!rim && f.isEmpty()) fail("tile $i: blank inside the board")
                if (rim && p.rimMode == RimMode.BLANK && f.isNotEmpty())
                    fail("tile $i: blank rim carries '$f'")
                if (rim && p.rimMode == RimMode.OPEN && f.isEmpty())
                    fail("tile $i: open rim is blank")
            }
        }

        // Seams: the recorded answers must really do the job, and be
        // solution vocabulary.
        if (p.seams.size != board.seams.size)
            fail("${p.seams.size} seam words for ${board.seams.size} seams").let { return problems }
        // Reused by wordAt for every seam. It stays all zeros, so each word is read in the stored
        // orientation.
        val scratch = IntArray(board.size)
        for (s in board.seams) {
            val sw = p.seams[s.index]
            if (sw.a != s.a || sw.b != s.b || sw.dir != s.direction)
                fail("seam ${s.index} is recorded at the wrong place")
            // The recorded lead and tail must match what the tiles show at rotation 0.
            if (board.lead(s, 0) != sw.lead || board.tail(s, 0) != sw.tail)
                fail("seam ${s.index}: tiles show ${board.lead(s, 0)}+${board.tail(s, 0)}, " +
                        "record says ${sw.lead}+${sw.tail}")
            if (sw.word !in board.merges(sw.lead, sw.tail))
                fail("seam ${s.index}: ${sw.lead}+${sw.tail} doesn't make ${sw.word}")
            if (!vocab.lexicon.contains(sw.word) || board.wordAt(s, scratch, vocab.lexicon) == null)
                fail("seam ${s.index}: ${sw.word} isn't in the accept list")
            if (!vocab.isSolutionWord(sw.word))
                fail("seam ${s.index}: ${sw.word} isn't solution vocabulary (${vocab.band(sw.word).label})")
        }
        // Each word recorded on more than one seam is reported once.
        for (word in p.seams.groupBy { it.word }.filterValues { it.size > 1 }.keys)
            fail("$word is used twice")

        // Returns early on a bad start rotation, since the steps below index by the start rotations.
        if (p.tiles.any { it.start !in 0..3 }) return problems
        // The start isn't already solved, not too many seams are live
        // at the start, and there is exactly one solution.
        if (board.isSolved(start, vocab.lexicon)) fail("the start is already solved")
        // liveSeams gives one flag per seam, and only true flags are counted.
        val live = board.liveSeams(start, vocab.lexicon).count { it }
        if (live > MAX_START_LIVE_SHARE * board.seams.size)
            fail("$live of ${board.seams.size} seams are live at the start")
        // Asking for at most two solutions is enough to tell none, exactly one and several apart.
        val counted = Solver(SeamTable.of(board, vocab.lexicon)).solve(2)
        when {
            counted.count == 0 -> fail("no solution")
            counted.count > 1 -> fail("more than one solution, e.g. ${counted.solutions[1].joinToString("")}")
            else -> if (counted.solutions[0].any { it != 0 })
                fail("the solver's solution isn't the stored one")
        }

        // Derived numbers must match what we store.
        val metrics = Analysis.metrics(board, start, p.seams, vocab, p.seed)
        if (metrics != p.metrics) fail("stored metrics don't match: stored ${p.metrics}, derived $metrics")
        val diff = DifficultyModel.label(metrics, p.feedback)
        if (diff != p.difficulty) fail("stored difficulty ${p.difficulty.label}, derived ${diff.label}")
        val fp = p.derivedFingerprint()
        if (fp != p.fingerprint) fail("fingerprint ${p.fingerprint}, derived $fp")

        return problems
    }
}
