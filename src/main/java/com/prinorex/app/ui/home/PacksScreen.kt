/*
 * Builds the home screen that lists puzzle packs as a vertical lazy list of cards on a linen
 * background. PacksScreen only sets up the LazyColumn and hands its scope to addPackItems, which
 * emits items in a fixed order: a spacer, the title row with the sewn count and settings button,
 * an optional update card, the non-side packs, then a ribbon followed by the side packs, and an
 * optional how-to link. Each pack card reads one PackRow, takes its thread color from threadFor,
 * and shows either progress or an unlock hint depending on whether the row is open. unlockHint
 * builds those hint strings, and UpdateCard turns an UpdateStage into its status line.
 */
package com.prinorex.app.ui.home

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prinorex.app.data.Pack
import com.prinorex.app.data.RemoteVersion
import com.prinorex.app.data.UpdateStage
import com.prinorex.app.ui.sew.SafetyPin
import com.prinorex.app.ui.sew.SpoolIcon
import com.prinorex.app.ui.sew.StitchSample
import com.prinorex.app.ui.sew.fabricFor
import com.prinorex.app.ui.sew.linen
import com.prinorex.app.ui.sew.rememberFabricBrushes
import com.prinorex.app.ui.sew.stitchedEdge
import com.prinorex.app.ui.theme.Sew
import com.prinorex.app.ui.theme.figtree
import com.prinorex.app.ui.theme.fraunces
import prinorex.engine.Progression
import prinorex.engine.Stitch

/**
 * Gives each stitch the fixed thread color that PackCard uses for its stitch sample and progress
 * fill. This is a when expression with no else branch, so Kotlin requires every Stitch constant to
 * be listed here, and adding a constant to Stitch will not compile until it gets a color.
 */
fun threadFor(stitch: Stitch): Color =
    when (stitch) {
        Stitch.TACKING -> Color(0xFFC8483B)
        Stitch.RUNNING -> Color(0xFF3E5E94)
        Stitch.BACKSTITCH -> Color(0xFFA8741A)
        Stitch.CROSS -> Color(0xFF4E7A57)
        Stitch.FRENCH_KNOT -> Color(0xFF7C3F5E)
        Stitch.BLIND -> Color(0xFFE8C46A)
        Stitch.CHAIN -> Color(0xFF2F7C79)
        Stitch.FEATHER -> Color(0xFF6B7F2A)
        Stitch.SMOCKING -> Color(0xFFB5527A)
        Stitch.HONEYCOMB -> Color(0xFFC77D18)
        Stitch.SHIRRING -> Color(0xFF2F4068)
        Stitch.RUCHING -> Color(0xFFA4502E)
        Stitch.SCRAP -> Color(0xFF8A5A3B)
        Stitch.OVERLOCK -> Color(0xFF2A9D96)
        Stitch.ROLLED_HEM -> Color(0xFF1F5F8B)
    }

/**
 * Holds no state: all data and callbacks come from the caller, and a tap only invokes the matching
 * callback. Leaving onHowToPlay at its null default removes the how-to link entirely.
 */
@Composable
fun PacksScreen(
    rows: List<PackRow>,
    sewn: Int,
    version: RemoteVersion?,
    updateStage: UpdateStage,
    onUpdate: () -> Unit,
    onPack: (Pack) -> Unit,
    onSettings: () -> Unit,
    onHowToPlay: (() -> Unit)? = null,
) {
    // safeDrawingPadding keeps items clear of system bars and cutouts, and the bottom content
    // padding leaves 24dp under the last item. The lazy scope is passed explicitly as this, so
    // addPackItems can be a plain non-composable function that only registers items.
    LazyColumn(
        Modifier
            .fillMaxSize()
            .linen()
            .safeDrawingPadding(),
        contentPadding = PaddingValues(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) { addPackItems(version, rows, onUpdate, sewn, onSettings, updateStage, onHowToPlay, onPack, this) }
}

/** The packs list's items: title row, update card, main packs, ribbon with side packs, how-to link. */
internal fun addPackItems(
    version: RemoteVersion?,
    rows: List<PackRow>,
    onUpdate: () -> Unit,
    sewn: Int,
    onSettings: () -> Unit,
    updateStage: UpdateStage,
    onHowToPlay: (() -> Unit)?,
    onPack: (Pack) -> Unit,
    scope: LazyListScope,
) {
    // Items appear in the order they are registered here. Only the pack cards (keyed by pack.id)
    // and the ribbon (keyed "ribbon") have keys, so they keep their identity as the list changes,
    // while unkeyed items are tracked by position. Pack ids must be unique across both pack
    // groups, because a lazy list requires distinct keys.
    with(scope) {
        // A fixed 38dp gap above the title, added on top of the safe-drawing inset.
        item { Spacer(Modifier.height(38.dp)) }

        item {
            // The title has weight 1f, so it takes all spare width and pushes the spool, the count
            // and the gear to the right edge.
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(start = 20.dp, top = 6.dp, end = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text =
                        buildAnnotatedString {
                            // Only "Seams" is restyled: its span overrides the Text's ink color
                            // and SemiBold weight with plum, Medium and italic, while "Word "
                            // keeps the Text-level styling.
                            append("Word ")
                            withStyle(
                                SpanStyle(
                                    color = Sew.plum,
                                    fontWeight = FontWeight.Medium,
                                    fontStyle = FontStyle.Italic,
                                ),
                            ) { append("Seams") }
                        },
                    modifier = Modifier.weight(1f),
                    color = Sew.ink,
                    fontSize = 30.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = fraunces,
                )
                SpoolIcon()
                // The leading space separates the count from the spool icon, so sewn = 12 renders
                // " 12 sewn".
                Text(
                    " $sewn sewn",
                    color = Sew.inkSoft,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = figtree,
                )
                // GearIcon supplies the "Settings" content description, so the button is announced
                // without extra semantics.
                IconButton(onClick = onSettings) { GearIcon() }
            }
        }

        // Update prompt, shown whenever a newer release is known.
        if (version != null) {
            // The card stays visible through every UpdateStage and only its text changes.
            item { UpdateCard(version = version, stage = updateStage, onUpdate = onUpdate) }
        }

        // Main packs keep their order from rows. Filtering rows twice, here and below, splits them
        // into two groups without reordering either.
        items(rows.filter { !it.pack.isSide }, key = { it.pack.id }) { PackCard(it, onPack) }

        // The ribbon and side packs appear only when at least one row is a side pack, so an empty
        // side group shows no header.
        if (rows.any { it.pack.isSide }) {
            item(key = "ribbon") { TwistRibbon() }
            items(
                rows.filter { it.pack.isSide },
                key = { it.pack.id },
            ) { PackCard(it, onPack) }
        }

        // A null callback hides the link instead of showing one that does nothing.
        if (onHowToPlay != null) {
            item {
                // fillMaxWidth followed by wrapContentWidth centers the text at its natural width.
                // The clip, ripple and tap target therefore cover only the text and its 16dp by
                // 14dp padding, not the whole row, because that padding is applied after
                // clickable.
                Text(
                    "How to play",
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .wrapContentWidth()
                            .clip(RoundedCornerShape(8.dp))
                            .clickable(role = Role.Button, onClick = onHowToPlay)
                            .padding(horizontal = 16.dp, vertical = 14.dp),
                    color = Sew.plum,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = figtree,
                    textDecoration = TextDecoration.Underline,
                )
            }
        }
    }
}

@Composable
internal fun GearIcon() {
    // The string is the icon's content description for accessibility.
    Icon(Icons.Filled.Settings, "Settings", tint = Sew.ink)
}

@Composable
internal fun PackCard(
    row: PackRow,
    onPack: (Pack) -> Unit,
) {
    // Remembered fabric brushes, looked up by fabric id to paint the left swatch strip.
    val fabricBrushes = rememberFabricBrushes()
    val pack = row.pack
    // Packs whose stitch is BLIND switch to the denim palette for the card, the title, the muted
    // text, the sample guide line, the stitched edge and the progress track. Every other stitch
    // uses the default card colors.
    val denim = pack.meta.stitch == Stitch.BLIND
    val card = if (denim) Sew.denim else Sew.card
    val ink = if (denim) Sew.onDenim else Sew.ink
    val soft = if (denim) Sew.onDenimSoft else Sew.inkFaint
    // The same thread color drives both the stitch sample and the progress bar fill.
    val thread = threadFor(pack.meta.stitch)
    val sampleLine = if (denim) Sew.onDenim.copy(alpha = 0.25f) else Color(0x406B5434)
    // height(IntrinsicSize.Min) lets the swatch and the stitched box fillMaxHeight to the tallest
    // content, and heightIn keeps the card at least 96dp tall. Padding comes first, so the margins
    // sit outside the card, and clip comes before background and clickable, so both the fill and
    // the ripple follow the rounded corners. Clicks are disabled unless row.open is true, and the
    // click label reads "Open <title>".
    Row(
        Modifier
            .padding(horizontal = 18.dp)
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .heightIn(min = 96.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(card)
            .clickable(
                enabled = row.open,
                onClickLabel = "Open ${pack.meta.title}",
                role = Role.Button,
                onClick = { onPack(pack) },
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fabric is chosen from the pack's order with a second argument of 0. The strip's base
        // color is painted first, and the brush for that fabric id is drawn over it.
        val fabric = fabricFor(pack.meta.order, 0)
        Box(
            Modifier
                .width(16.dp)
                .fillMaxHeight()
                .background(fabric.base)
                .drawBehind { drawRect(brush = fabricBrushes.getValue(fabric.id)) },
        )
        Box(
            Modifier
                .weight(1f)
                .fillMaxHeight()
                .drawBehind {
                    // Draws the stitched outline behind the content, 5dp in from the edge with
                    // 10dp corners, in a translucent color that follows the denim switch.
                    stitchedEdge(
                        if (denim) Sew.onDenim.copy(alpha = 0.3f) else Color(0x4D6B5434),
                        inset = 5.dp,
                        radius = 10.dp,
                    )
                },
            contentAlignment = Alignment.TopStart,
        ) {
            // The content sits inside the stitched edge as a row: the stitch sample, a 12dp gap, a
            // text column that takes the remaining width, and a pin at the end for locked packs.
            Row(
                Modifier
                    .fillMaxSize()
                    .padding(start = 10.dp, top = 12.dp, end = 14.dp, bottom = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                StitchSample(pack.meta.stitch, thread, sampleLine)
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(
                        pack.meta.title,
                        color = ink,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = fraunces,
                    )
                    // The subtitle joins the blurb and the string form of pack.sizes with a middle
                    // dot.
                    Text(
                        "${pack.meta.blurb} · ${pack.sizes}",
                        color = soft,
                        fontSize = 12.5.sp,
                        fontFamily = figtree,
                    )
                    // Open packs show a progress bar and count. Locked packs show the unlock hint
                    // instead, or nothing below the subtitle when the hint is null.
                    if (row.open) {
                        Row(
                            Modifier.padding(top = 5.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Box(
                                Modifier
                                    .width(96.dp)
                                    .height(6.dp)
                                    .clip(RoundedCornerShape(3.dp))
                                    .background(
                                        if (denim) Sew.onDenim.copy(alpha = 0.18f) else Sew.linenDeep,
                                    ),
                            ) {
                                // The fill width is the solved fraction of the 96dp track: 3
                                // solved out of 12 puzzles gives 0.25, a 24dp bar. solved is
                                // converted to Float before dividing, so the fraction is not cut
                                // to 0 by integer division.
                                Box(
                                    Modifier
                                        .fillMaxHeight()
                                        .fillMaxWidth(row.solved.toFloat() / pack.puzzles.size)
                                        .background(thread),
                                )
                            }
                            // The two leading spaces separate the label from the bar, for example
                            // "  3 of 12".
                            Text(
                                "  ${row.solved} of ${pack.puzzles.size}",
                                color = soft,
                                fontSize = 11.5.sp,
                                fontWeight = FontWeight.Bold,
                                fontFamily = figtree,
                            )
                        }
                    } else {
                        row.unlockHint?.let {
                            Text(
                                it,
                                modifier = Modifier.padding(top = 4.dp),
                                color = soft,
                                fontSize = 11.5.sp,
                                fontWeight = FontWeight.Bold,
                                fontFamily = figtree,
                            )
                        }
                    }
                }
                // The safety pin marks locked cards at the end of the content row.
                if (!row.open) SafetyPin()
            }
        }
    }
}

@Composable
internal fun TwistRibbon() {
    // The ribbon sits 16dp below the last main pack, with an explanatory caption beneath it.
    Column(Modifier.fillMaxWidth().padding(top = 16.dp)) {
        Box(
            Modifier.fillMaxWidth().height(46.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Draws a band dipY tall, centered vertically and inset by m on each side, with each
            // end notched inward by dipX to a point at the band's middle height (ridge). For the
            // 46dp box: mid = (46 − 34) / 2 = 6dp, ridge = 23dp and bot = 40dp.
            Canvas(Modifier.fillMaxSize()) {
                val dipX = 12.dp.toPx()
                val dipY = 34.dp.toPx()
                val m = 8.dp.toPx()
                val w = size.width
                val h = size.height
                val mid = (h - dipY) / 2f
                val ridge = mid + dipY / 2f
                val bot = mid + dipY
                val ribbon =
                    Path().apply {
                        moveTo(m, mid)
                        lineTo(w - m, mid)
                        lineTo(w - m - dipX, ridge)
                        lineTo(w - m, bot)
                        lineTo(m, bot)
                        lineTo(m + dipX, ridge)
                        close()
                    }
                // A copy of the path shifted 3dp down is drawn first at 15% black and then covered
                // by the plum ribbon, so only its lower strip shows as a shadow. Swapping the two
                // draws would put the shadow over the ribbon.
                translate(top = 3.dp.toPx()) {
                    drawPath(ribbon, Color.Black.copy(alpha = 0.15f))
                }
                drawPath(ribbon, Sew.plum)
                val inner =
                    PathEffect.dashPathEffect(
                        floatArrayOf(6.dp.toPx(), 4.dp.toPx()),
                        phase = 0f,
                    )
                // Two dashed lines, 4.5dp inside the top and bottom edges, run between the notch
                // tips with 6dp dashes and 4dp gaps.
                for (y in listOf(mid + 4.5.dp.toPx(), bot - 4.5.dp.toPx())) {
                    drawLine(
                        color = Sew.sheet.copy(alpha = 0.75f),
                        start = Offset(m + dipX, y),
                        end = Offset(w - m - dipX, y),
                        strokeWidth = 1.4.dp.toPx(),
                        pathEffect = inner,
                    )
                }
            }
            // The Box centers the caption over the canvas, and the canvas draws underneath because
            // it is emitted first.
            Text(
                "A different stitch",
                color = Sew.sheet,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                fontStyle = FontStyle.Italic,
                fontFamily = fraunces,
            )
        }
        Text(
            "Packs that bend the rules. They open alongside the main packs.",
            modifier = Modifier.fillMaxWidth().padding(horizontal = 28.dp, vertical = 6.dp),
            color = Sew.inkSoft,
            fontSize = 13.sp,
            fontFamily = figtree,
            textAlign = TextAlign.Center,
        )
    }
}

/** Hint for a locked pack: the gate pack it opens with, or how many to sew in
 *  the previous pack. Null when there is neither. */
fun unlockHint(
    pack: Pack,
    previous: Pack?,
    gate: Pack?,
): String? =
    when {
        // The gate hint applies only when the pack declares unlocksWith and the caller also passes
        // the gate pack. If unlocksWith is set but gate is null, the previous-pack hint is used
        // instead. That hint's count is Progression.needed applied to the previous pack's puzzle
        // count.
        pack.meta.unlocksWith != null && gate != null -> "Opens with ${gate.meta.title}"
        previous != null -> "Sew ${Progression.needed(previous.puzzles.size)} in ${previous.meta.title} to unlock"
        else -> null
    }

@Composable
private fun UpdateCard(
    version: RemoteVersion,
    stage: UpdateStage,
    onUpdate: () -> Unit,
) {
    // Maps each update stage to its status text. Because this when expression has no else branch,
    // every UpdateStage case must be handled here. Installing and Idle are matched directly, and
    // the other stages are matched with is so their percent or message can be read.
    val line =
        when (stage) {
            is UpdateStage.Downloading -> "Downloading… ${stage.percent}%"
            UpdateStage.Installing -> "Opening the installer…"
            is UpdateStage.NeedsPermission -> "Allow Word Seams to install updates, then tap again"
            is UpdateStage.Failed -> "That didn't work (${stage.message}). Tap to try again."
            UpdateStage.Idle -> "Version ${version.name} is ready. Tap to update."
        }
    // The whole card is one button that calls onUpdate at every stage, including during
    // downloading and installing, so the caller decides what a tap means at each stage. Padding is
    // applied after clickable, so the tap area covers the full card.
    Column(
        Modifier
            .padding(horizontal = 18.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(Sew.gold)
            .drawBehind { stitchedEdge(Sew.goldInk.copy(alpha = 0.35f), inset = 5.dp, radius = 10.dp) }
            .clickable(role = Role.Button, onClick = onUpdate)
            .padding(16.dp),
    ) {
        Text(
            "Update available",
            color = Sew.goldInk,
            fontSize = 16.sp,
            fontWeight = FontWeight.ExtraBold,
            fontFamily = figtree,
        )
        Text(line, color = Sew.ink, fontSize = 14.sp, fontFamily = figtree)
    }
}
