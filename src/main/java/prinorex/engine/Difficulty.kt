package prinorex.engine

import kotlinx.serialization.Serializable

/** A board's difficulty tier; see [DifficultyModel]. */
@Serializable
enum class Difficulty(val label: String) {
    /**
     * Listed from easiest to hardest. label is the display text.
     */
    EASY("Easy"), MEDIUM("Medium"), HARD("Hard"), EXPERT("Expert");
}
