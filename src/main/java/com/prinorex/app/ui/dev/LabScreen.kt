/*
 * Draws a scrolling lab screen with a header and then one card per trial, each card holding a row
 * of square tiles, one per puzzle. The caller supplies the trials, an attempt lookup keyed by
 * trial and zero-based puzzle index, and the play and back callbacks, so the screen keeps no state
 * of its own beyond remembered lambdas and brushes. For each tile the attempt's sewn flag switches
 * the drawing to a gold edge with a corner button, and the swatch from fabricFor supplies the
 * fill, the brush key and the stitch colour. Tapping a tile passes the zero-based index to
 * onPuzzle, while the label shows the index plus one.
 */
package com.prinorex.app.ui.dev

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.prinorex.app.data.Attempt
import com.prinorex.app.data.LabTrial
import com.prinorex.app.ui.sew.fabricFor
import com.prinorex.app.ui.sew.linen
import com.prinorex.app.ui.sew.rememberFabricBrushes
import com.prinorex.app.ui.sew.sewnButton
import com.prinorex.app.ui.sew.stitchedEdge
import com.prinorex.app.ui.sew.TapeMeasure
import com.prinorex.app.ui.theme.Sew
import com.prinorex.app.ui.theme.Fraunces
import com.prinorex.app.ui.theme.Figtree

/**
 * The lab picker: every trial, each with a tile for every one of its puzzles, on the workroom linen.
 */
@Composable
fun LabScreen(trials: List<LabTrial>, attempt: (LabTrial, Int) -> Attempt?, onPuzzle: (LabTrial, Int) -> Unit, onBack: () -> Unit) {
    // System back and the arrow button both call onBack, so both ways out of the screen behave the
    // same.
    BackHandler(onBack = onBack)
    // The brushes are looked up by fabric id inside each tile's draw lambda, and they are also one
    // of that lambda's remember keys.
    val brushes = rememberFabricBrushes()
    // The linen comes before safeDrawingPadding so it fills the whole screen, while the content
    // stays clear of the system bars; the scroll sits inside that padding.
    Column(
        Modifier.fillMaxSize().linen().safeDrawingPadding().verticalScroll(rememberScrollState()),
    ) {
        TapeMeasure()
        Row(Modifier.fillMaxWidth().padding(start = 6.dp, top = 8.dp, end = 18.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Text("←", color = Sew.ink, fontSize = 22.sp, fontFamily = Figtree, fontWeight = FontWeight.ExtraBold) }
            Column(Modifier.weight(1f)) {
                Text("Twist lab", color = Sew.ink, fontSize = 30.sp, fontFamily = Fraunces, fontWeight = FontWeight.SemiBold)
                Text(
                    "Trial boards for new kinds of puzzle. Only you see this, and nothing here counts towards packs or quilts.",
                    color = Sew.inkFaint, fontSize = 13.sp, fontFamily = Figtree, lineHeight = 18.sp,
                )
            }
        }
        Spacer(Modifier.height(10.dp))
        // Cards follow list order; an empty list leaves only the header and the bottom spacer.
        trials.forEach { lab ->
            val info = lab.info
            // Clipping before background rounds the card fill, the stitched edge is drawn over
            // that fill, and the last padding insets the text from the stitching.
            Column(
                Modifier
                    .padding(horizontal = 16.dp, vertical = 8.dp)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(Sew.card)
                    .drawBehind { stitchedEdge(Color(0x596B5434), 6.dp, 8.dp) }
                    .padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text(info.title, color = Sew.ink, fontSize = 22.sp, fontFamily = Fraunces, fontWeight = FontWeight.SemiBold)
                Text(info.howItPlays, color = Sew.inkSoft, fontSize = 14.sp, fontFamily = Figtree, lineHeight = 20.sp)
                // Each tile takes weight 1f, so three puzzles give three equal-width tiles; the
                // row does not scroll, so more puzzles only make the tiles narrower.
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    // A null attempt counts as not sewn, and a puzzle whose seamType is anything
                    // but "JOIN" passes true to fabricFor.
                    lab.puzzles.forEachIndexed { i, p ->
                        val sewn = attempt(lab, i)?.sewn == true
                        // Each tile wears a fabric swatch picked from the trial's order and the puzzle's index.
                        val fabric = fabricFor(info.order + 10, i, p.seamType != "JOIN")
                        // Keyed on the callback, trial and index, so the onClick stays the same
                        // instance across recompositions until one of them changes.
                        val onPlay = remember(onPuzzle, lab, i) { { onPuzzle(lab, i) } }
                        // The index is a key because the button colour depends on it; a change in
                        // sewn rebuilds the lambda with the gold styling.
                        val drawFabric: DrawScope.() -> Unit = remember(brushes, fabric, sewn, i) {
                            {
                                drawRect(brushes.getValue(fabric.id))
                                // Sewn tiles get a gold edge 2dp thick; other tiles get the
                                // fabric's stitch colour at 1.5dp.
                                stitchedEdge(if (sewn) Sew.gold else fabric.stitch, 5.dp, 7.dp, if (sewn) 2.dp else 1.5f.dp)
                                // A sewn tile gets a button in its bottom-right corner.
                                if (sewn) {
                                    // The button is placed 20dp in from the right and bottom
                                    // edges, so it tracks the tile's size whatever the tile's
                                    // width.
                                    val corner = Offset(size.width - 20.dp.toPx(), size.height - 20.dp.toPx())
                                    // Colours cycle by index: if Sew.buttons held four colours,
                                    // puzzle 5 (i = 4) would reuse the first one.
                                    sewnButton(corner, 11.dp.toPx(), Sew.buttons[i % Sew.buttons.size], Sew.gold, true)
                                }
                            }
                        }
                        Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                            // The clickable comes last, so the whole clipped square takes taps,
                            // and its label gives the trial title with a one-based number.
                            Box(
                                Modifier
                                    .fillMaxWidth()
                                    .aspectRatio(1f)
                                    .clip(RoundedCornerShape(10.dp))
                                    .background(fabric.base)
                                    .drawBehind(drawFabric)
                                    .clickable(onClickLabel = "Play ${info.title} ${i + 1}", role = Role.Button, onClick = onPlay),
                            ) {
                                // The chip's drawBehind comes before its tape background, so a
                                // rounded shadow offset 1dp down is painted under the tape fill.
                                Text(
                                    "${i + 1}", color = Sew.ink, fontSize = 13.sp, fontFamily = Figtree, fontWeight = FontWeight.ExtraBold,
                                    modifier = Modifier
                                        .padding(8.dp)
                                        .drawBehind {
                                            drawRoundRect(
                                                Color(0x55281E0A),
                                                topLeft = Offset(0f, 1.dp.toPx()),
                                                size = size,
                                                cornerRadius = CornerRadius(3.dp.toPx()),
                                            )
                                        }
                                        .background(Sew.tape, RoundedCornerShape(3.dp))
                                        .padding(horizontal = 7.dp, vertical = 2.dp),
                                )
                            }
                            // The puzzle's size label sits under its tile, outside the clickable
                            // square.
                            Text(
                                p.sizeLabel, color = Sew.inkFaint, fontSize = 12.sp, fontFamily = Figtree, fontWeight = FontWeight.SemiBold,
                                modifier = Modifier.padding(top = 4.dp),
                            )
                        }
                    }
                }
            }
        }
        // Leaves room below the last card at the end of the scroll.
        Spacer(Modifier.height(24.dp))
    }
}
