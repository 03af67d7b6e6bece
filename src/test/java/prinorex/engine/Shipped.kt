package prinorex.engine

import java.io.File

/** The shipped assets, read from the project root, checked against the test familiarity table. */
object Shipped {
    private val assets = File("src/main/assets")
    val vocab = Vocabulary(
        Lexicon.parse(1, File(assets, "prinorex-accept-v1.txt").readText()),
        FamiliarityTable.parse(1, File("src/test/resources/familiarity-v1.txt").readText()),
    )
    val files: List<File> = assets.listFiles { f -> f.name.endsWith(".json") }!!.sortedBy { it.name }
    fun set(name: String) = PuzzleSet.parse(File(assets, name).readText())
    val puzzles: List<Puzzle> = files.flatMap { PuzzleSet.parse(it.readText()).puzzles }
    fun puzzle(id: String) = puzzles.first { it.id == id }

    /** running-3 with its centre turned half round also reads these four, a second solution. */
    val twoWays = Vocabulary(Lexicon(1, vocab.lexicon.words + listOf("FECO", "KNBR", "LTRD", "ITAID")), vocab.familiarity)
}
