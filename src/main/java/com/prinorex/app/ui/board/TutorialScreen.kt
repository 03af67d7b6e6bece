/*
 * Runs the practice walkthrough, in which the caller owns the current step index and changes it
 * only through onStep. Each step shows one puzzle from boards on a live board with a coach card
 * above it. The board's solved flag feeds the coach card, whose text comes from noteFor and fades
 * whenever the step, the solved flag, the trap word or the first seam changes. trapWord scans each
 * puzzle's starting position once for a seam already showing a real but wrong word, so the final
 * step's hint can name it. Back moves to the previous step or leaves, and both skip and the last
 * step's button call onFinish.
 */
package com.prinorex.app.ui.board

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.prinorex.app.data.DevSettings
import com.prinorex.app.data.FeedbackMode
import com.prinorex.app.ui.sew.SewnPatch
import com.prinorex.app.ui.sew.StitchedButton
import com.prinorex.app.ui.sew.cuttingMat
import com.prinorex.app.ui.sew.fabricFor
import com.prinorex.app.ui.sew.stitchedEdge
import com.prinorex.app.ui.theme.Sew
import com.prinorex.app.ui.theme.figtree
import com.prinorex.app.ui.theme.fraunces

import prinorex.engine.Lexicon
import prinorex.engine.Puzzle
import prinorex.engine.SeamWord

/**
 * Bundles everything the coach text depends on, so AnimatedContent's data-class equality starts a
 * fade whenever any one of these four values changes, and the content lambda can destructure them
 * back.
 */
private data class Coach(
    val step: Int,
    val solved: Boolean,
    val trapWord: String?,
    val firstSeam: SeamWord,
)

private data class Note(val title: String, val body: String)

/** The real board, with one short line explaining what each step teaches. */
@Composable
fun TutorialScreen(
    boards: List<Puzzle>,
    lexicon: Lexicon,
    settings: DevSettings,
    matColor: Color,
    step: Int,
    onStep: (Int) -> Unit,
    finishLabel: String,
    onFinish: () -> Unit,
    onLeave: () -> Unit,
) {
    /**
     * step must be a valid index into boards, or this lookup throws; the last index is where the
     * coach button switches from Next to finishing.
     */
    val puzzle = boards[step]
    // Keyed to the puzzle, so changing the step builds a fresh board to play on
    val state = remember(puzzle.id) { GameState(puzzle, lexicon, null) }
    // The trap: the first seam that glows even though it isn't the true word
    val trap = remember(puzzle.id) { trapWord(puzzle, lexicon) }
    /**
     * Feedback is forced to GLOW whatever the player chose, so the board shows the glow the coach
     * text refers to; every other setting passes through unchanged.
     */
    val glowSettings = settings.copy(feedback = FeedbackMode.GLOW)
    /**
     * True on the final step, where the coach button shows finishLabel and calls onFinish instead
     * of advancing.
     */
    val last = step == boards.lastIndex

    /**
     * System back walks to the previous practice step, for example from step 2 to step 1, and
     * leaves the tutorial only from step 0.
     */
    BackHandler {
        if (step > 0) onStep(step - 1) else onLeave()
    }

    Box(Modifier.fillMaxSize().cuttingMat(matColor)) {
        Column(
            Modifier.fillMaxSize().safeDrawingPadding(),
        ) {
            Row(
                Modifier.fillMaxWidth().padding(start = 20.dp, top = 8.dp, end = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(
                        "How to play",
                        fontFamily = fraunces,
                        fontWeight = FontWeight.SemiBold,
                        fontSize = 22.sp,
                        color = Sew.onMat,
                    )
                    Text(
                        "Practice ${step + 1} of ${boards.size}",
                        fontFamily = figtree,
                        fontWeight = FontWeight.SemiBold,
                        fontSize = 13.5.sp,
                        color = Sew.onMatSoft,
                    )
                }
                // Dots emits its Row and a trailing spacer directly into this header Row, between
                // the titles and the close button.
                Dots(boards.size, step)
                // The close button ends the whole tutorial through the same onFinish as the final
                // button, not through onLeave.
                TextButton(onClick = onFinish) {
                    Icon(
                        Icons.Rounded.Close,
                        contentDescription = "Skip",
                        tint = Sew.onMatSoft,
                    )
                }
            }

            // Every practice puzzle needs at least one seam, or first() throws here. solved is
            // read from the live GameState, so the card recomposes as soon as the board is solved.
            CoachCard(
                step = step,
                solved = state.solved,
                trapWord = trap,
                firstSeam = puzzle.seams.first(),
                isLast = last,
                finishLabel = finishLabel,
                onNext = { if (last) onFinish() else onStep(step + 1) },
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            )

            // Each step lays the board on its own fabric
            val fabric = fabricFor(indexInPack = step, packOrder = 1)
            // onTurn does nothing: turns only change this tutorial's GameState, and progress is
            // driven by its solved flag rather than by counting turns.
            BoardView(
                game = state,
                settings = glowSettings,
                fabric = fabric,
                onTurn = {},
                modifier =
                    Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .padding(horizontal = 36.dp, vertical = 20.dp),
            )
        }
    }
}

/** Text and hints fade between steps. */
@Composable
private fun CoachCard(
    step: Int,
    solved: Boolean,
    trapWord: String?,
    firstSeam: SeamWord,
    isLast: Boolean,
    finishLabel: String,
    onNext: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(16.dp)
    Box(
        modifier =
            modifier
                .fillMaxWidth()
                .clip(shape)
                .background(Sew.sheet)
                .drawBehind { stitchedEdge(Sew.brass.copy(alpha = 0.6f), 6.dp, 12.dp) }
                .padding(horizontal = 20.dp, vertical = 18.dp),
    ) {
        // For example, solving step 0 flips solved from false to true, which builds an unequal
        // Coach, so the prompt fades out and the success note with its button fades in.
        AnimatedContent(
            targetState = Coach(step, solved, trapWord, firstSeam),
            transitionSpec = { fadeIn() togetherWith fadeOut() },
            label = "coach",
        ) { (s, done, trapWord, seam) ->
            val note = noteFor(s, done, trapWord, seam)
            Column(
                // Same minimum height for every note
                Modifier.heightIn(min = 118.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Solving the last step adds a patch beside the title
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        note.title,
                        fontFamily = fraunces,
                        fontWeight = FontWeight.SemiBold,
                        fontSize = 22.sp,
                        lineHeight = 26.sp,
                        color = Sew.ink,
                        modifier = Modifier.weight(1f),
                    )
                    // The patch appears only when step index 2 is solved, whatever the size of
                    // boards.
                    if (done && s == 2) {
                        SewnPatch("Sewn", "UP!", patchSize = 58.dp)
                    }
                }
                Text(
                    note.body,
                    fontFamily = figtree,
                    fontSize = 15.sp,
                    lineHeight = 21.sp,
                    color = Sew.inkSoft,
                )
                // The advance button exists only once the board is solved, so the player can move
                // forward only by solving; the header close button ends the tutorial instead.
                if (done) {
                    Spacer(Modifier.height(4.dp))
                    StitchedButton(
                        label = if (isLast) finishLabel else "Next",
                        onClick = onNext,
                        modifier = Modifier.fillMaxWidth(),
                        height = 50.dp,
                    )
                } else if (s == 0) {
                    // This hint shows only on unsolved step 0, telling the player that four taps
                    // return a block to where it started.
                    Text(
                        "Turned too far? Keep tapping: four taps bring a block all the way round.",
                        fontFamily = figtree,
                        fontStyle = FontStyle.Italic,
                        fontSize = 13.sp,
                        color = Sew.inkFaint,
                    )
                }
            }
        }
    }
}

@Composable
private fun Dots(count: Int, current: Int) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        modifier = Modifier.padding(end = 4.dp),
    ) {
        // Dots up to and including current are gold, so with 3 boards at step 1 the first two are
        // filled and the third is dim.
        repeat(count) { index ->
            Box(
                Modifier
                    .size(9.dp)
                    .clip(CircleShape)
                    .background(
                        if (index <= current) Sew.gold else Sew.onMat.copy(alpha = 0.30f),
                    ),
            )
        }
    }
    // This spacer sits outside the Row, so it lands in the caller's layout as a 4 dp gap after the
    // dots.
    Spacer(Modifier.width(4.dp))
}

/**
 * The first word already showing at a seam in the starting position that
 * isn't that seam's answer, or null if there is none.
 */
private fun trapWord(p: Puzzle, lexicon: Lexicon): String? {
    // Checks the unturned starting position, which is what the player sees when a step opens,
    // since the state is rebuilt for each puzzle.
    val board = p.board()
    val rotations = p.startRotations()
    // Seams are checked in board order. A seam that forms no word gives null and is skipped, and
    // one whose word equals the answer stored at the same index is dropped by takeIf. The result
    // is therefore the first real-but-wrong word, or null when every showing word is correct.
    return board.seams.firstNotNullOfOrNull { seam ->
        board.wordAt(seam, rotations, lexicon)?.takeIf { it != p.seams[seam.index].word }
    }
}

/** What to say for the step the player is on, with the live [trapWord] in the last step's hint. */
private fun noteFor(
    step: Int,
    solved: Boolean,
    trapWord: String?,
    seam: SeamWord,
): Note = when (step) {
    // Steps 0 and 1 are fixed lessons about across and down seams, and any step index of 2 or more
    // falls to the else branch with the final wording.
    0 ->
        if (!solved) {
            Note(
                "Tap a block to turn it.",
                "Every block has a piece of a word on each side. Turn the right-hand block until the two pieces meet and make a word, read left to right.",
            )
        } else {
            // The solved text names the first seam's lead and tail pieces and the word they form,
            // so it matches whichever puzzle sits at this step.
            Note(
                "That's a seam sewn!",
                "${seam.lead} and ${seam.tail} join to make ${seam.word}. " +
                    "Gold thread means the two pieces make a real word.",
            )
        }
    1 ->
        if (!solved) {
            Note(
                "Words read downwards too.",
                "Where one block sits on another, read from top to bottom. Turn the lower block until they join.",
            )
        } else {
            Note(
                "Sewn!",
                "${seam.lead} over ${seam.tail} makes ${seam.word}. " +
                    "Across or down, every seam is one word.",
            )
        }
    else ->
        if (!solved) {
            // When trapWord found a glowing wrong word, the hint names it; when none was found, a
            // general warning that a glowing seam can still be wrong is used instead.
            Note(
                "Now sew them all.",
                (
                    if (trapWord != null) {
                        "$trapWord is already glowing. It's a real word, but is it the right one? "
                    } else {
                        "A seam can glow and still be wrong. "
                    }
                ) +
                    "The puzzle is done only when every seam joins at once.",
            )
        } else {
            // Shown for every solved step from index 2 on, together with the finish button when
            // that step is the last one.
            Note("Sewn up!", "That's all there is to it. Each puzzle has exactly one way to sew it.")
        }
}
