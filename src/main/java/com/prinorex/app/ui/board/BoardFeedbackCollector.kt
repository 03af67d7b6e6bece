/*
 * Turns each new list of per-seam completion flags into glows, word pops and haptics by diffing it
 * against the flags kept in the shared ref from the previous emission. Newly complete seams fade
 * their glow in and, in full feedback mode, add a word pop to the shared list that removes itself
 * when its animation ends. Seams that stop being complete drop their glow at once. The ref is
 * overwritten only after the loop, so each emission is compared with the one before it.
 */
package com.prinorex.app.ui.board

import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.prinorex.app.data.DevSettings
import com.prinorex.app.data.FeedbackMode
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/** Reacts to changes in which seams are complete: glows, word pops and haptics. */
internal class BoardFeedbackCollector(
    private val previous: Ref.ObjectRef<BooleanArray?>,
    private val effectScope: CoroutineScope,
    private val settings: DevSettings,
    private val game: GameState,
    private val view: View,
    private val glow: List<Animatable<Float, AnimationVector1D>>,
    private val pops: SnapshotStateList<Pop>,
    private val scope: CoroutineScope,
) : FlowCollector<List<Boolean>> {

    override suspend fun emit(value: List<Boolean>) {
        // On the first emission there is nothing to compare against, so no pops or haptics.
        val first = previous.element == null
        var anyNew = false
        // Index s is used for value, the previous array and glow alike, so glow needs an entry for
        // every seam index in value.
        for (s in 0 until value.size) {
            // A seam with no earlier flag counts as incomplete.
            val was = previous.element?.get(s) ?: false
            if (value[s] && !was) {
                // A zero duration on the first emission shows seams that are already complete as
                // lit at once; later completions fade in over 160 ms.
                effectScope.launch { glow[s].animateTo(1f, tween(if (first) 0 else 160)) }
                if (!first && settings.feedback == FeedbackMode.FULL) {
                    val word = game.wordAt(s)
                    if (word != null) {
                        val pop = Pop(s, word, Animatable(0f))
                        pops.add(pop)
                        // The pop stays in the list only for its POP_MS linear run and is removed
                        // once that animation returns.
                        scope.launch {
                            pop.progress.animateTo(1f, tween(POP_MS, easing = LinearEasing))
                            pops.remove(pop)
                        }
                    }
                }
                if (!first) {
                    anyNew = true
                }
            } else if (!value[s] && was) {
                effectScope.launch { glow[s].snapTo(0f) }
            }
        }
        // Emits at most one tap per emission, however many seams completed, and none once the
        // puzzle is solved.
        if (anyNew && !game.solved && settings.feedback != FeedbackMode.NONE) {
            view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
        }
        // Example: previous [false, true] and value [true, true] make seam 0 glow, pop and tap
        // while seam 1 stays as it is.
        previous.element = value.toBooleanArray()
    }
}
