package com.prinorex.app.data

/** What the Lab shows for a puzzle: a readable name, a short "how it plays" note and a
 *  sort order. Unknown ids fall back to their capitalised id with no note. */
class LabInfo(val title: String, val howItPlays: String, val order: Int) {
    companion object {
        private val known = mapOf(
            "overlock" to LabInfo(
                title = "Overlock",
                howItPlays = "Pieces either join end to end (gold) or overlap, sharing two letters or more (blue): HEAR + ART makes HEART. The same piece can do either, so work out which kind each seam is.",
                order = 0,
            ),
        )

        /**
         * Unknown ids get order 99, placing them after the known entry; only the first letter
         * changes, so "my_lab" becomes "My_lab".
         */
        fun of(id: String): LabInfo =
            known[id] ?: LabInfo(id.replaceFirstChar { it.uppercase() }, "", 99)
    }
}
