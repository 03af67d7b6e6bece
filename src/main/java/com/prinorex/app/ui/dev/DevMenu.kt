package com.prinorex.app.ui.dev

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.prinorex.app.data.Content
import com.prinorex.app.data.DevSettings
import com.prinorex.app.data.FeedbackMode
import com.prinorex.app.ui.board.GameState
import com.prinorex.app.ui.board.formatTime
import com.prinorex.app.ui.sew.StitchedButton
import com.prinorex.app.ui.theme.Sew
import com.prinorex.app.ui.theme.Figtree
import com.prinorex.app.ui.theme.Fraunces

import kotlinx.coroutines.launch

/**
 * The developer menu (admins only): the puzzle's readout, the board's feedback and the dev
 * switches, the puzzle tools and starting over. [puzzleIndex] indexes content.puzzles, or the
 * lab's list when [inLab], so the jumps are offered only outside a lab.
 */
@Composable
fun DevMenu(
    content: Content,
    state: GameState,
    puzzleIndex: Int,
    settings: DevSettings,
    blind: Boolean,
    elapsedMs: Long,
    onSettings: (DevSettings) -> Unit,
    onSolveOne: () -> Unit,
    onReset: () -> Unit,
    onJump: (Int) -> Unit,
    onStartOver: suspend () -> String?,
    onLab: () -> Unit,
    inLab: Boolean = false,
    onClose: () -> Unit,
) {
    // The sheet opens fully expanded, with no half-open stop.
    val sheet = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(
        onDismissRequest = onClose, sheetState = sheet, containerColor = Sew.sheet,
        content = devMenuSheet(
            content, state, puzzleIndex, settings, blind, elapsedMs, onSettings,
            onSolveOne, onReset, onJump, onStartOver, onLab, inLab,
        ),
    )
}

/** The sheet's body: every DevMenu input except onClose. */
internal fun devMenuSheet(
    content: Content,
    state: GameState,
    puzzleIndex: Int,
    settings: DevSettings,
    blind: Boolean,
    elapsedMs: Long,
    onSettings: (DevSettings) -> Unit,
    onSolveOne: () -> Unit,
    onReset: () -> Unit,
    onJump: (Int) -> Unit,
    onStartOver: suspend () -> String?,
    onLab: () -> Unit,
    inLab: Boolean,
): @Composable ColumnScope.() -> Unit = {
    val error = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val puzzle = state.puzzle
    Column(
        Modifier.verticalScroll(rememberScrollState())
            .padding(horizontal = 22.dp).padding(bottom = 30.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text("Developer menu", fontFamily = Fraunces, fontSize = 24.sp, fontWeight = FontWeight.SemiBold, color = Sew.ink)
        Text("${puzzle.id} · ${puzzle.sizeLabel} · ${puzzle.difficulty.label}",
            fontFamily = Figtree, fontSize = 15.sp, fontWeight = FontWeight.Bold, color = Sew.ink)
        Text("${state.taps} taps · ${formatTime(elapsedMs)}" + if (state.assisted) " · assisted" else "",
            fontFamily = Figtree, fontSize = 14.sp, color = Sew.inkSoft)
        Text("${puzzle.metrics}".removePrefix("Metrics(").removeSuffix(")"), fontFamily = Figtree, fontSize = 12.sp, color = Sew.inkFaint)

        Text("Feedback", fontFamily = Figtree, fontSize = 15.sp, fontWeight = FontWeight.Bold, color = Sew.ink)
        FeedbackMode.entries.forEach { m ->
            DevRow(m.label, Modifier.selectable(settings.feedback == m, role = Role.RadioButton) { onSettings(settings.copy(feedback = m)) }) {
                RadioButton(settings.feedback == m, null)
            }
        }
        // The board shows this puzzle with no feedback, whatever is picked above.
        if (blind) Text("This blind puzzle forces \"${FeedbackMode.NONE.label}\".", fontFamily = Figtree, fontSize = 13.sp, color = Sew.plum)

        DevSwitch("Upright text", settings.uprightText) { onSettings(settings.copy(uprightText = it)) }
        DevSwitch("Condensed", settings.condensed) { onSettings(settings.copy(condensed = it)) }
        DevSwitch("Show solution", settings.showSolution) { onSettings(settings.copy(showSolution = it)) }
        DevSwitch("Show candidates", settings.showCandidates) { onSettings(settings.copy(showCandidates = it)) }
        DevSwitch("Unlock all", settings.unlockAll) { onSettings(settings.copy(unlockAll = it)) }
        DevSwitch("Preview quilts", settings.previewQuilts) { onSettings(settings.copy(previewQuilts = it)) }

        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            StitchedButton("Solve one tile", onSolveOne, Modifier.weight(1f), false, height = 50.dp)
            StitchedButton("Reset", onReset, Modifier.weight(1f), false, height = 50.dp)
        }
        if (!inLab) Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            if (puzzleIndex > 0) StitchedButton("Previous puzzle", { onJump(puzzleIndex - 1) }, Modifier.weight(1f), false, height = 50.dp)
            if (puzzleIndex < content.puzzles.lastIndex) StitchedButton("Next puzzle", { onJump(puzzleIndex + 1) }, Modifier.weight(1f), false, height = 50.dp)
        }
        if (content.lab.isNotEmpty() && !inLab) StitchedButton("Twist lab", onLab, Modifier.fillMaxWidth(), false, height = 50.dp)

        // busy is set before the launch, so a second tap finds the button disabled.
        TextButton(
            onClick = {
                busy.value = true
                scope.launch { runStartOver(onStartOver, error, busy) }
            },
            Modifier.fillMaxWidth(),
            enabled = !busy.value,
        ) { Text("Start over", fontFamily = Figtree, fontWeight = FontWeight.Bold) }
        Text("Erases your progress on the server, then on this phone.", fontFamily = Figtree, fontSize = 13.sp, color = Sew.inkFaint)
        error.value?.let { Text(it, fontFamily = Figtree, fontWeight = FontWeight.SemiBold, color = Sew.plum) }
    }
}

/** One labelled switch; the whole row toggles it. */
@Composable
private fun DevSwitch(label: String, on: Boolean, onChange: (Boolean) -> Unit) {
    DevRow(label, Modifier.toggleable(on, role = Role.Switch, onValueChange = onChange)) { Switch(on, null) }
}

@Composable
private fun DevRow(label: String, modifier: Modifier, control: @Composable () -> Unit) {
    Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), fontFamily = Figtree, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, color = Sew.ink)
        control()
    }
}
