/*
 * Renders an opened pack as a scrollable page with a header showing the sewn count, a three-column
 * grid of puzzle squares and a closing card. The pack counts as done when the number of sewn
 * attempts equals the number of puzzles, or when justSewn is set. One Animatable running from 0 to
 * 1 drives everything in the finishing animation: its first 35% closes the gutters between
 * squares, and the rest stitches seams over the closed grid. The attempts list is read by puzzle
 * index, so it needs an entry, null or not, for every puzzle. Tapping a square sends its index to
 * onPuzzle, and onSewn fires only after the sewing animation has run to the end.
 */
package com.prinorex.app.ui.home

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.prinorex.app.data.Attempt
import com.prinorex.app.data.Pack
import com.prinorex.app.ui.sew.NeedleIcon
import com.prinorex.app.ui.sew.SewnPatch
import com.prinorex.app.ui.sew.StitchSample
import com.prinorex.app.ui.sew.TapeMeasure
import com.prinorex.app.ui.sew.fabricFor
import com.prinorex.app.ui.sew.linen
import com.prinorex.app.ui.sew.packStitch
import com.prinorex.app.ui.sew.rememberFabricBrushes
import com.prinorex.app.ui.sew.sewnButton
import com.prinorex.app.ui.sew.stitchedEdge
import com.prinorex.app.ui.theme.Sew
import com.prinorex.app.ui.theme.figtree
import com.prinorex.app.ui.theme.fraunces

import kotlinx.coroutines.delay

/**
 * One pack after it's been opened.
 *
 * Until every puzzle is sewn it's a plain grid, each square showing its
 * fabric and a number, with a needle on the ones already started. Once the
 * pack is done the squares close up into a quilt and the seams between them
 * are stitched in.
 */

private const val COLS = 3
/**
 * Width of the gutter while the squares are spaced out; it is scaled by (1 - compact), so it
 * reaches zero once the quilt has closed.
 */
private val GAP = 12.dp
/**
 * Border between the grid's outer edge and the squares, where the thread-coloured backing shows;
 * the seam drawing uses it as its inset from the edge.
 */
private val BINDING = 8.dp

/**
 * attempts is indexed in the same order as pack.puzzles, and a null entry means that puzzle has no
 * attempt yet.
 */
@Composable
fun PackScreen(
    pack: Pack,
    attempts: List<Attempt?>,
    onPuzzle: (Int) -> Unit,
    onBack: () -> Unit,
    /** Show the pack as finished even if not every attempt is sewn yet. */
    justSewn: Boolean = false,
    /** Play the sewing animation now, if the pack is finished. */
    sewNow: Boolean = false,
    onSewn: () -> Unit = {},
) {
    // The system back gesture goes to the same callback as the on-screen arrow.
    BackHandler(onBack = onBack)
    // Fabric brushes are built once here and shared by every square.
    val brushes = rememberFabricBrushes()

    // Null entries and attempts that are not sewn both count as unsewn.
    val sewn = attempts.count { it?.sewn == true }
    // For example, 9 puzzles with 9 sewn attempts gives done. A pack with no puzzles also counts
    // as done, because 0 == 0.
    val done = sewn == pack.puzzles.size || justSewn

    val pageScroll = rememberScrollState()

    Column(
        Modifier.fillMaxSize().linen().safeDrawingPadding().verticalScroll(pageScroll),
    ) {
        TapeMeasure()

        Row(
            Modifier.fillMaxWidth().padding(start = 6.dp, end = 18.dp, top = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) {
                Text("\u2190", color = Sew.ink, fontSize = 24.sp)
            }
            Column(Modifier.weight(1f)) {
                Text(pack.meta.title, color = Sew.ink, fontFamily = fraunces, fontWeight = FontWeight.SemiBold, fontSize = 30.sp)
                // The blurb line shows the count from the sewn tally above, which can stay below
                // the total while justSewn forces done.
                Text(
                    "${pack.meta.blurb} · ${pack.sizes} · $sewn of ${pack.puzzles.size} sewn",
                    color = Sew.inkFaint, fontSize = 13.sp, fontFamily = figtree,
                )
            }
            StitchSample(pack.meta.stitch, threadFor(pack.meta.stitch), Color(0x406B5434))
        }

        Spacer(Modifier.height(14.dp))

        // -- Now, sort out the sewing animation. -- //

        /**
         * Drives both the squares closing up and the seams being stitched in,
         * so the two can never drift.
         */
        val sewing = remember { Animatable(if (done && !sewNow) 1f else 0f) }
        // The start value is fixed on first composition: 1 when the pack is already done and no
        // playback is asked for, otherwise 0. Keying on done and sewNow restarts the effect when
        // either one changes. If the coroutine is cancelled first, by a key change or by leaving
        // the screen, onSewn is not called.
        LaunchedEffect(done, sewNow) {
            if (done && sewNow) {
                // A short pause before the animation starts, then 2200 ms of linear progress. Of
                // that, 770 ms goes to closing up and 1430 ms to stitching.
                delay(350)
                sewing.animateTo(1f, tween(2200, easing = LinearEasing))
                onSewn()
            }
        }
        /** How much the squares have closed up (0 spaced out → 1 a flat quilt). */
        val compact = FastOutSlowInEasing.transform((sewing.value / 0.35f).coerceIn(0f, 1f))
        /**
         * How far the seams have been stitched in (starts after the
         * compacting, on a slower clock).
         */
        val stitchProgress = ((sewing.value - 0.35f) / 0.65f).coerceIn(0f, 1f)
        /** The gutter between the squares closes with them. */
        val spacing = GAP * (1f - compact)
        val threadColor = threadFor(pack.meta.stitch)
        // Puzzle indices are grouped into rows of three. For example, 7 puzzles give
        // [[0,1,2],[3,4,5],[6]], so the last row is short.
        val rows = pack.puzzles.indices.chunked(COLS)

        Column(
            Modifier
                .padding(horizontal = 12.dp)
                // The backing, showing through the gutter between the squares
                // once they close up.
                .drawBehind {
                    // Nothing is drawn while the squares are fully spaced out. The shadow, the
                    // backing and the outline then fade in together with compact.
                    if (compact <= 0f) return@drawBehind
                    val corner = CornerRadius(6.dp.toPx())
                    drawRoundRect(
                        Color.Black.copy(alpha = 0.18f * compact),
                        topLeft = Offset(0f, 4.dp.toPx()), size = size, cornerRadius = corner,
                    )
                    // This backing is drawn before padding(BINDING) is applied, so it fills the
                    // binding and, while the gutters are open, shows between the squares.
                    drawRoundRect(threadColor.copy(alpha = compact), topLeft = Offset.Zero, size = size, cornerRadius = corner)
                    // The outline traced around the whole border of the quilt.
                    stitchedEdge(Sew.sheet.copy(alpha = 0.7f * compact), 4.dp, 4.dp, 1.3.dp)
                }
                // The seams between the columns, then between the rows, drawn
                // over the squares as the stitching progresses.
                .drawWithContent {
                    drawContent()
                    // stitchProgress only rises above 0 once sewing passes 0.35, and at that point
                    // compact is already 1 and the gap is 0. The gap terms below therefore only
                    // matter if the two phases are ever allowed to overlap.
                    if (stitchProgress <= 0f) return@drawWithContent
                    val inset = BINDING.toPx()
                    val gap = spacing.toPx()
                    // The drawing area includes the binding, so both insets come off the width,
                    // along with the two gutters between three columns. Each square has
                    // aspectRatio 1, so this cell width also serves as the row height.
                    val cell = (size.width - inset * 2 - gap * 2) / COLS
                    val top = inset
                    val bottom = size.height - inset
                    for (c in 1 until COLS) {
                        // x is the centre of the c-th gutter. For example, with width 336 px,
                        // inset 8 px and gap 12 px, cell is 98.67 and the first seam lands at
                        // 112.67. That is halfway between the first square's right edge at 106.67
                        // and the second square's left edge at 118.67.
                        val x = inset + c * cell + c * gap - gap / 2
                        packStitch(pack.meta.stitch, Offset(x, top), Offset(x, bottom), threadColor, stitchProgress)
                    }
                    // With a single row this loop does not run, so no horizontal seams are drawn.
                    for (r in 1 until rows.size) {
                        val y = inset + r * cell + r * gap - gap / 2
                        packStitch(pack.meta.stitch, Offset(inset, y), Offset(size.width - inset, y), threadColor, stitchProgress)
                    }
                }
                .padding(BINDING),
            verticalArrangement = Arrangement.spacedBy(spacing),
        ) {
            rows.forEach { row ->
                Row(horizontalArrangement = Arrangement.spacedBy(spacing), verticalAlignment = Alignment.Top) {
                    row.forEach { i ->
                        val at = attempts[i]
                        val fabric = fabricFor(pack.meta.order, i)
                        // Once the pack is done, every square is drawn as sewn, including squares
                        // whose own attempt is not sewn because justSewn forced the finish.
                        val isSewn = at?.sewn == true || done
                        // A square only counts as started if it is not sewn and has an attempt
                        // with at least one tap. Because done makes every square sewn, no needles
                        // appear on a finished pack.
                        val started = !isSewn && at != null && at.taps > 0
                        // Corners shrink from 10 dp to square as compact reaches 1, so
                        // neighbouring squares meet flush. The shadow before clip sits outside
                        // this shape and fades in the same way.
                        val cellShape = RoundedCornerShape(10.dp * (1f - compact))

                        Box(
                            Modifier
                                .weight(1f)
                                .aspectRatio(1f)
                                .drawBehind {
                                    // A shadow that lifts while the cell's still loose.
                                    drawRoundRect(
                                        Color.Black.copy(alpha = 0.14f * (1f - compact)),
                                        topLeft = Offset(0f, 3.dp.toPx()),
                                        size = size,
                                        cornerRadius = CornerRadius(10.dp.toPx() * (1f - compact)),
                                    )
                                }
                                .clip(cellShape)
                                .background(fabric.base)
                                .drawBehind {
                                    // The fabric brush is looked up by the fabric's id in the set
                                    // built once at the top of the screen.
                                    drawRect(brush = brushes.getValue(fabric.id))

                                    // The per-square edge and the sewn button fade out as the
                                    // quilt closes, and are skipped entirely once compact is 1.
                                    if ((1f - compact) <= 0f) return@drawBehind
                                    stitchedEdge(
                                        (if (isSewn) Sew.gold else fabric.stitch).copy(alpha = 1f - compact),
                                        5.dp,
                                        7.dp,
                                        if (isSewn) 2.dp else 1.5.dp,
                                    )
                                    // Button colours cycle through Sew.buttons by index, so square
                                    // i and square i + size share a colour.
                                    if (isSewn) sewnButton(
                                        Offset(size.width - 22.dp.toPx(), size.height - 22.dp.toPx()),
                                        13.dp.toPx(),
                                        Sew.buttons[i % Sew.buttons.size].copy(alpha = 1f - compact),
                                        Sew.gold.copy(alpha = 1f - compact),
                                        true,
                                    )
                                }
                                .clickable(
                                    onClickLabel = "Play ${pack.meta.title} ${i + 1}",
                                    role = Role.Button,
                                    onClick = { onPuzzle(i) },
                                ),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            // The number tag is removed from composition, not just made
                            // transparent, once the squares have fully closed up.
                            if ((1f - compact) > 0f) {
                                Text(
                                    "${i + 1}",
                                    Modifier
                                        .alpha(1f - compact)
                                        .padding(10.dp)
                                        .drawBehind {
                                            // A small drop shadow under the number tag.
                                            drawRoundRect(
                                                Color(0x55281E0A),
                                                topLeft = Offset(0f, 1.dp.toPx()),
                                                size = size,
                                                cornerRadius = CornerRadius(3.dp.toPx()),
                                            )
                                        }
                                        .background(Sew.tape, RoundedCornerShape(3.dp))
                                        .padding(horizontal = 7.dp, vertical = 2.dp),
                                    color = Sew.ink, fontWeight = FontWeight.ExtraBold, fontSize = 13.sp, fontFamily = figtree,
                                )
                            }
                            // The needle is anchored to the bottom-right corner, the same spot
                            // where a sewn square shows its button, so the two never appear
                            // together.
                            if (started) NeedleIcon(Modifier.align(Alignment.BottomEnd).padding(6.dp), 40.dp, fabric.base)
                        }
                    }
                    // Padding a short last row with spacers keeps its squares the same width as
                    // those in the full rows above.
                    repeat(COLS - row.size) { Spacer(Modifier.weight(1f)) }
                }
            }
        }
        Spacer(Modifier.height(20.dp))

        // The finished card and the hint follow done, so justSewn shows the finished card even
        // while the header count is still short.
        if (done) {
            Row(
                Modifier
                    .padding(horizontal = 20.dp)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(Sew.card)
                    .drawBehind { stitchedEdge(Sew.brass.copy(alpha = 0.6f), 6.dp, 10.dp) }
                    .padding(14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                SewnPatch("Quilt", "DONE!", patchSize = 64.dp)
                // A weight of 0.05 against the text's weight of 1 gives this spacer a small share
                // of the row width.
                Spacer(Modifier.height(1.dp).weight(0.05f))
                Text(
                    "Every square sewn. Your ${pack.meta.title} quilt is finished.",
                    Modifier.weight(1f).padding(start = 16.dp),
                    color = Sew.ink, fontFamily = fraunces, fontStyle = FontStyle.Italic, fontSize = 17.sp, lineHeight = 23.sp,
                )
            }
        } else {
            Text(
                "Sew all ${pack.puzzles.size} and they make a quilt.",
                Modifier
                    .padding(horizontal = 20.dp)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(Sew.card)
                    .drawBehind { stitchedEdge(Color(0x596B5434), 6.dp, 8.dp) }
                    .padding(14.dp),
                color = Sew.inkSoft, fontFamily = fraunces, fontStyle = FontStyle.Italic, fontSize = 16.sp, textAlign = TextAlign.Center,
            )
        }
        // Bottom margin so the card does not sit right at the end of the scrolled content.
        Spacer(Modifier.height(24.dp))
    }
}
