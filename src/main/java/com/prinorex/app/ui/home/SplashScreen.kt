/*
 * Draws the game's title screen: a linen background with a tilted tape measure and three sewn
 * buttons, a hoop illustration, the wordmark, a tagline and the call-to-action buttons.
 * SplashScreen holds no state of its own; it chooses which buttons to show from firstRun and
 * continueLabel and reports taps through onContinue and onPacks. Hoop and NeedleAndThread are
 * self-contained canvases with fixed dp sizes, and Hoop measures its label text while drawing.
 * Inside every canvas, later draw calls paint over earlier ones, so the order of steps sets what
 * is visible.
 */
package com.prinorex.app.ui.home

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prinorex.app.ui.sew.StitchedButton
import com.prinorex.app.ui.sew.TapeMeasure
import com.prinorex.app.ui.sew.crossStitches
import com.prinorex.app.ui.sew.Fabrics
import com.prinorex.app.ui.sew.linen
import com.prinorex.app.ui.sew.rememberFabricBrushes
import com.prinorex.app.ui.sew.sewnButton
import com.prinorex.app.ui.theme.Sew
import com.prinorex.app.ui.theme.figtree
import com.prinorex.app.ui.theme.fraunces

@Composable
fun SplashScreen(
    continueLabel: String?,
    firstRun: Boolean,
    sewnCount: Int,
    onContinue: () -> Unit,
    onPacks: () -> Unit,
) {
    // Box stacks its children in declaration order: tape measure first, then the decorative
    // buttons canvas, then the content Column, so the text and buttons always paint above the
    // decorations.
    Box(Modifier.fillMaxSize().linen()) {
        TapeMeasure(
            Modifier
                .statusBarsPadding()
                .padding(top = 14.dp)
                .rotate(-2f),
        )
        Canvas(Modifier.fillMaxSize()) {
            // Indices 0 to 2 of Sew.buttons must exist or this draw throws; each button gets a
            // fixed dp position and radius.
            sewnButton(Offset(46.dp.toPx(), 150.dp.toPx()), 13.dp.toPx(), Sew.buttons[0], stitched = true)
            sewnButton(Offset(size.width - 52.dp.toPx(), 176.dp.toPx()), 10.dp.toPx(), Sew.buttons[1], stitched = true)
            // This button's height scales with the canvas: on an 800 px tall canvas it sits at y =
            // 568 px.
            sewnButton(Offset(40.dp.toPx(), size.height * 0.71f), 11.dp.toPx(), Sew.buttons[2], stitched = true)
        }

        Column(
            Modifier
                .fillMaxSize()
                .safeDrawingPadding()
                .padding(horizontal = 28.dp)
                .padding(bottom = 30.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // weight(1f) takes all the height the buttons and count text leave over, which pushes
            // them to the bottom; Arrangement.Center then centres the hoop and wordmark inside
            // that space.
            Column(
                Modifier
                    .weight(1f)
                    .padding(top = 60.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Hoop()
                Spacer(Modifier.height(26.dp))
                Text(
                    text = buildAnnotatedString {
                        append("Word ")
                        withStyle(
                            SpanStyle(
                                color = Sew.plum,
                                fontWeight = FontWeight.Medium,
                                fontStyle = FontStyle.Italic,
                            ),
                        ) { append("Seams") }
                    },
                    color = Sew.ink,
                    fontSize = 46.sp,
                    fontFamily = fraunces,
                    fontWeight = FontWeight.SemiBold,
                )
                NeedleAndThread(Modifier.padding(top = 4.dp))
                Text(
                    text = "Turn the tiles until every seam spells a word.",
                    modifier = Modifier.padding(start = 30.dp, top = 6.dp, end = 30.dp),
                    color = Sew.inkSoft,
                    fontSize = 16.sp,
                    fontFamily = figtree,
                    textAlign = TextAlign.Center,
                    lineHeight = 23.sp,
                )
            }
            // CTAs hug the bottom: Continue (or start) above, packs below.
            if (firstRun) {
                // On first run this button replaces Continue even when continueLabel is non-null.
                StitchedButton(
                    "Let's get started",
                    onContinue,
                    Modifier.fillMaxWidth(),
                    subtitle = "A quick how-to, then your first puzzle",
                )
                Spacer(Modifier.height(12.dp))
            } else if (continueLabel != null) {
                // continueLabel becomes the subtitle, so a null label means no Continue button at
                // all.
                StitchedButton("Continue", onContinue, Modifier.fillMaxWidth(), subtitle = continueLabel)
                Spacer(Modifier.height(12.dp))
            }
            // The packs button turns dark only when it is the sole primary button: firstRun false
            // and continueLabel null gives dark = true, while any other combination gives false.
            StitchedButton("All packs", onPacks, Modifier.fillMaxWidth(), dark = !firstRun && continueLabel == null)
            // Only zero gets the special wording; every other count, including 1, reads "N sewn so
            // far".
            Text(
                text = if (sewnCount == 0) "Nothing sewn yet" else "$sewnCount sewn so far",
                modifier = Modifier.padding(top = 12.dp),
                color = Sew.inkFaint,
                fontSize = 13.sp,
                fontFamily = figtree,
            )
        }
    }
}

/**
 * Draws an embroidery hoop holding four fabric patches in a 2×2 grid, each split into diagonal
 * triangles of two fabrics and tagged with a gold label, all clipped to a circle inside a wooden
 * rim.
 */
@Composable
fun Hoop(modifier: Modifier = Modifier) {
    val brushes = rememberFabricBrushes()
    val measurer = rememberTextMeasurer()
    // The style is rebuilt on each recomposition and is read by measurer.measure inside the draw
    // block.
    val labelStyle = TextStyle(
        color = Sew.goldInk,
        fontSize = 13.sp,
        fontWeight = FontWeight.ExtraBold,
        fontFamily = figtree,
    )
    // With a rim top of 18dp and a radius of 118dp, the centre sits at 136dp and the rim bottom at
    // 254dp, exactly the canvas height, and the 240dp width leaves 2dp on each side.
    Canvas(modifier = modifier.size(240.dp, 254.dp)) {
        val cx = size.width / 2f
        val rimTop = 18.dp.toPx()
        val R = 118.dp.toPx()
        val cy = rimTop + R
        val pivot = Offset(cx, cy)

        // Hanger ring at the top, the way an embroidery hoop hangs.
        drawRoundRect(
            Sew.woodDark,
            topLeft = Offset(cx - 15.dp.toPx(), 2.dp.toPx()),
            size = Size(30.dp.toPx(), 18.dp.toPx()),
            cornerRadius = CornerRadius(4.dp.toPx()),
        )
        // Soft shadow, then wooden rim, ring.
        drawCircle(Color.Black.copy(alpha = 0.18f), R, pivot + Offset(0f, 6.dp.toPx()))
        drawCircle(Sew.wood, R, pivot)
        // The 3dp stroke is centred on radius 116dp, so it spans 114.5 to 117.5dp and stays inside
        // the 118dp rim.
        drawCircle(Sew.woodDark, 116.dp.toPx(), pivot, style = Stroke(3.dp.toPx()))

        // Fabric inside the hoop.
        val inner = 107.dp.toPx()
        // Rect(center, radius) is the square bounding a circle of radius 107dp, so the oval is
        // that circle.
        val innerPath = Path().apply { addOval(Rect(pivot, inner)) }
        clipPath(innerPath) {
            // The first fabric's base colour fills the area, then the gingham brush is blended
            // over it at 55% alpha.
            drawRect(Fabrics[0].base, Offset(cx - inner, cy - inner), Size(inner * 2, inner * 2))
            drawRect(brushes.getValue("gingham"), Offset(cx - inner, cy - inner), Size(inner * 2, inner * 2), alpha = 0.55f)

            // Four seam quadrants: crossed diagonals with an X stitch over the seam,
            // and a chalk register mark in each corner.
            val seam = 10.dp.toPx()
            val q = 73.dp.toPx()          // quadrant size
            // The grid spans 2 × 73 + 10 = 156dp, centred on the pivot, which is why the offset is
            // q + seam/2 = 78dp. Its corners lie about 110dp from the centre, beyond the 107dp
            // circle, so the clip trims them.
            val grid = Offset(cx - q - seam / 2f, cy - q - seam / 2f)
            // Each pair is (base fabric of a patch, fabric of its triangles), indexed by tile
            // position.
            val kinds = listOf("denim" to "calico", "cord" to "sprig", "ticking" to "floral", "rosecheck" to "polka")
            // The marks share the tile order of kinds, so entry i labels patch i.
            val marks = listOf("WO" to true, "RD" to false, "SE" to true, "AMS" to false) // (text, right-aligned?)
            for (i in 0 until 4) {
                // i % 2 picks the column and i / 2 picks the row: 0 is top-left, 1 top-right, 2
                // bottom-left, 3 bottom-right.
                val tileBox = grid + Offset((i % 2) * (q + seam), (i / 2) * (q + seam))
                // Each corner is its own little piece of fabric, lifted slightly
                // with its own shadow, like patches on a quilt.
                val patchPath = Path().apply {
                    addRoundRect(RoundRect(tileBox.x, tileBox.y, tileBox.x + q, tileBox.y + q, CornerRadius(6.dp.toPx())))
                }
                drawPath(patchPath, Color.Black.copy(alpha = 0.18f))
                clipPath(patchPath) {
                    val (l, r) = kinds[i]
                    // Every id in kinds must exist in Fabrics and in the brush map. Otherwise
                    // first() or getValue throws while drawing.
                    drawRect(Fabrics.first { it.id == l }.base, tileBox, Size(q, q))
                    // The named brush is drawn over the plain base colour of the same fabric.
                    drawRect(brushes.getValue(l), tileBox, Size(q, q))
                    // Two diagonal triangles, one per piece of fabric.
                    val tri = Path().apply {
                        // The first triangle runs from the top edge to the patch centre; the
                        // second, from the bottom edge, meets it there. The left and right wedges
                        // keep the base fabric.
                        moveTo(tileBox.x, tileBox.y)
                        lineTo(tileBox.x + q, tileBox.y)
                        lineTo(tileBox.x + q / 2f, tileBox.y + q / 2f)
                        close()
                        moveTo(tileBox.x, tileBox.y + q)
                        lineTo(tileBox.x + q, tileBox.y + q)
                        lineTo(tileBox.x + q / 2f, tileBox.y + q / 2f)
                        close()
                    }
                    drawPath(tri, brushes.getValue(r))
                }
                // Chalk tailor's register marks.
                val ci = tileBox + Offset(4.dp.toPx(), 4.dp.toPx())
                drawRoundRect(
                    Color(0xBFFFFAF0), ci,
                    Size(q - 8.dp.toPx(), q - 8.dp.toPx()),
                    cornerRadius = CornerRadius(4.dp.toPx()),
                    style = Stroke(1.2f.dp.toPx(), pathEffect = PathEffect.dashPathEffect(floatArrayOf(4.dp.toPx(), 3.dp.toPx()))),
                )
                // Letter label on each patch.
                val (text, right) = marks[i]
                val layout = measurer.measure(text, labelStyle)
                // The tag adds 8dp to the text width and 3dp to its height; the text is drawn 4dp
                // in and 1.5dp down, which leaves equal padding on each side.
                val w = layout.size.width + 8.dp.toPx()
                val h = layout.size.height + 3.dp.toPx()
                // A right-aligned tag ends 5dp before the patch's right edge; a left one starts
                // 5dp after its left edge. Both are centred vertically on the patch.
                val mx = if (right) tileBox.x + q - 5.dp.toPx() - w else tileBox.x + 5.dp.toPx()
                val my = tileBox.y + q / 2f - h / 2f
                // A darker copy 1dp lower acts as the tag's drop shadow, so it must be drawn
                // before the gold tag.
                drawRoundRect(Color(0x55281E0A), Offset(mx, my + 1.dp.toPx()), Size(w, h), CornerRadius(3.dp.toPx()))
                drawRoundRect(Sew.gold, Offset(mx, my), Size(w, h), CornerRadius(3.dp.toPx()))
                drawText(layout, topLeft = Offset(mx + 4.dp.toPx(), my + 1.5f.dp.toPx()))
            }
            // A cross stitch over each seam line.
            for (i in 0 until 2) {
                // y is the top of row i. The stitches run down the vertical seam at cx, from 9dp
                // below that top to 9dp above the row's bottom, with a width of 7.5dp.
                val y = grid.y + i * (q + seam)
                crossStitches(Offset(cx, y + 9.dp.toPx()), Offset(cx, y + q - 9.dp.toPx()), seam * 0.75f, Sew.goldDeep, 2.dp.toPx())
            }
        }
        // Inner shadow edge.
        drawCircle(Color(0x59784F28), inner, pivot, style = Stroke(2.dp.toPx()))
    }
}

/** A needle with dashed gold thread, drawn in under the wordmark. */
@Composable
fun NeedleAndThread(modifier: Modifier = Modifier) {
    // u scales a 200-unit design space to the actual width, so the path keeps its shape at any
    // width; at the default 200dp, one unit is one dp.
    Canvas(modifier = modifier.size(200.dp, 18.dp)) {
        val w = size.width
        val u = w / 200f
        val thread = Path().apply {
            moveTo(6 * u, 12 * u)
            cubicTo(40 * u, 2 * u, 70 * u, 16 * u, 104 * u, 8 * u)
            cubicTo(138 * u, 0f, 164 * u, 4 * u, 176 * u, 10 * u)
        }
        drawPath(
            thread, Sew.goldDeep,
            style = Stroke(1.8f * u, pathEffect = PathEffect.dashPathEffect(floatArrayOf(6 * u, 4 * u))),
        )
        // needle at the end of the thread
        drawLine(Sew.needle, Offset(176 * u, 10 * u), Offset(196 * u, 4 * u), strokeWidth = 2.2f * u, cap = StrokeCap.Round)
        // The small linen dot is drawn after the needle line so it shows on top of it, as the
        // needle's eye.
        drawCircle(Sew.linen, 1.1f * u, Offset(180 * u, 8.9f * u))
    }
}
