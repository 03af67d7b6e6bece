/*
 * Shows two bottom sheets, one to pick the cutting-mat colour and one for account actions, plus
 * the dialogs the account sheet opens. SettingsSheet keeps three remembered flags that decide
 * which dialog shows over it. Each dialog keeps its own form state. It runs its suspend action on
 * a coroutine scope tied to its composition, and a busy flag ignores further taps until the answer
 * arrives. MatRow draws one swatch per entry in mats and only reports the tapped id; the caller
 * must feed the new id back as current for the selection ring to move.
 */
package com.prinorex.app.ui.home

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.prinorex.app.ui.sew.StitchedButton
import com.prinorex.app.ui.theme.Sew
import com.prinorex.app.ui.theme.Figtree
import com.prinorex.app.ui.theme.Fraunces
import com.prinorex.app.ui.theme.mats

import kotlinx.coroutines.launch
import kotlin.math.sqrt

/**
 * A bottom sheet for picking the cutting-mat colour. The scrim is clear, so the puzzle
 * behind stays visible while a swatch is picked.
 */
@Composable
fun MatPickerSheet(current: String, onPick: (String) -> Unit, onDismiss: () -> Unit) {
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = Sew.sheet, scrimColor = Color.Transparent) {
        Column(
            Modifier.padding(horizontal = 22.dp).padding(bottom = 30.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Column {
                Text("Cutting mat", fontFamily = Fraunces, fontSize = 24.sp, fontWeight = FontWeight.SemiBold, color = Sew.ink)
                Text("The colour you play on. Fabrics stay the same.", fontFamily = Figtree, fontSize = 14.sp, color = Sew.inkSoft)
            }
            // Picking a swatch does not close the sheet; it stays open until Done or a dismiss
            // gesture, so several colours can be tried in turn.
            MatRow(current, onPick)
            StitchedButton("Done", onDismiss, Modifier.fillMaxWidth(), height = 50.dp)
        }
    }
}

/**
 * The account sheet: friends, changing the password, signing out and, for the owner,
 * resetting a friend's password.
 */
@Composable
fun SettingsSheet(actions: AccountActions, onDismiss: () -> Unit) {
    // Each flag shows one dialog while true; more than one could be true at once, since nothing
    // here clears the others.
    var changing by remember { mutableStateOf(false) }
    var resetting by remember { mutableStateOf(false) }
    var signingOut by remember { mutableStateOf(false) }
    // skipPartiallyExpanded opens the sheet at full height, so the scrolling column is not first
    // shown half-height.
    val sheet = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheet, containerColor = Sew.sheet) {
        Column(
            Modifier.verticalScroll(rememberScrollState())
                .padding(horizontal = 22.dp).padding(bottom = 30.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Column {
                Text("Your account", fontFamily = Fraunces, fontSize = 24.sp, fontWeight = FontWeight.SemiBold, color = Sew.ink)
                Text("Signed in as ${actions.username}. Your quilts are saved to it.",
                    fontFamily = Figtree, fontSize = 14.sp, color = Sew.inkSoft)
            }

            // The sheet is asked to close before onFriends runs, so whatever onFriends opens is
            // not left under this sheet.
            StitchedButton("Friends", { onDismiss(); actions.onFriends() }, Modifier.fillMaxWidth(), height = 50.dp)

            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                StitchedButton("Change password", { changing = true }, Modifier.weight(1f), false, height = 50.dp)
                StitchedButton("Sign out", { signingOut = true }, Modifier.weight(1f), false, height = 50.dp)
            }

            // Only the owner can reset someone else's password.
            if (actions.isOwner) {
                StitchedButton("Reset a friend's password", { resetting = true }, Modifier.fillMaxWidth(), false, height = 50.dp)
            }

            Text(
                "The cutting-mat colour is in each puzzle now: the swatch button at the top.",
                fontFamily = Figtree, fontSize = 13.sp, color = Sew.inkFaint,
            )
            StitchedButton("Done", onDismiss, Modifier.fillMaxWidth(), height = 50.dp)
        }
    }
    // The dialogs are composed after the ModalBottomSheet call, outside its content lambda, so
    // they sit on top of the still-open sheet and keep their own state only while their flag stays
    // true.
    if (changing) ChangePasswordDialog(actions.changePassword, onDismiss = { changing = false })
    if (resetting) ResetPasswordDialog(actions.resetFriend, onDismiss = { resetting = false })
    if (signingOut) {
        AlertDialog(
            onDismissRequest = { signingOut = false },
            title = { Text("Sign out?") },
            text = { Text("You'll need your username and password to get back in.") },
            confirmButton = {
                TextButton(onClick = { signingOut = false; onDismiss(); actions.signOut() }) { Text("Sign out") }
            },
            dismissButton = { TextButton(onClick = { signingOut = false }) { Text("Cancel") } },
            containerColor = Sew.sheet,
        )
    }
}

/**
 * The owner resets a friend's password here and gets back a temporary one to pass on.
 */
@Composable
private fun ResetPasswordDialog(
    resetFriend: suspend (username: String) -> Result<String>,
    onDismiss: () -> Unit,
) {
    var username by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var temp by remember { mutableStateOf<String?>(null) }    // the temporary password, once the reset worked
    var busy by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Reset a friend's password") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // The dialog has two phases: the username form while temp is null, and the
                // temporary password once a reset succeeded.
                if (temp == null) {
                    Text("Their phones are signed out and they get a temporary password, which you pass on.",
                        fontFamily = Figtree, fontSize = 14.sp)
                    // Typing clears the last error, so a failure message only describes the name
                    // that was sent.
                    SewField(username, { username = it; error = null }, "Their username")
                    error?.let { Text(it, fontFamily = Figtree, fontWeight = FontWeight.SemiBold, color = Sew.plum) }
                } else {
                    // username is the name that was sent, because the field that could change it
                    // is no longer shown.
                    Text("Tell $username to sign in with:", fontFamily = Figtree)
                    // SelectionContainer lets the owner copy the temporary password rather than
                    // retype it.
                    SelectionContainer {
                        Text(
                            temp!!,
                            fontFamily = Figtree, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold,
                            color = Sew.ink, letterSpacing = 2.sp,
                        )
                    }
                    Text("They can change it in Settings once they're in.", fontFamily = Figtree, fontSize = 14.sp, color = Sew.inkSoft)
                }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                when {
                    // After a successful reset the confirm button only closes the dialog.
                    temp != null -> onDismiss()
                    // Taps are ignored while a request runs or while the name is empty or only
                    // whitespace, so no second reset is sent.
                    busy || username.isBlank() -> Unit
                    else -> {
                        busy = true
                        // The coroutine belongs to this dialog's composition, so it is cancelled
                        // if the dialog leaves the screen before resetFriend returns.
                        scope.launch {
                            resetFriend(username)
                                .onSuccess { temp = it }
                                .onFailure { error = it.message ?: "That didn't work." }
                            // busy is cleared on both outcomes, so after an error the name can be
                            // edited and Reset tapped again.
                            busy = false
                        }
                    }
                }
            }) {
                Text(if (temp != null) "Done" else if (busy) "One moment…" else "Reset",
                    fontWeight = FontWeight.Bold, color = Sew.plum)
            }
        },
        dismissButton = { if (temp == null) TextButton(onDismiss) { Text("Cancel") } },
        containerColor = Sew.sheet,
    )
}

/**
 * Collects the current and new passwords and sends them through changePassword. Locally only the
 * new password's length is checked; the current password is passed as typed, even empty. On
 * success the form gives way to a confirmation whose only action is Done.
 */
@Composable
private fun ChangePasswordDialog(
    changePassword: suspend (current: String, new: String) -> String?,
    onDismiss: () -> Unit,
) {
    var current by remember { mutableStateOf("") }
    var new by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var done by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (done) "Password changed" else "Change password", fontFamily = Fraunces, fontWeight = FontWeight.SemiBold) },
        text = {
            if (done) {
                Text("Any other phones signed in to your account have been signed out.", fontFamily = Figtree)
            } else {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    SewField(
                        current, { current = it; error = null }, "Current password", isPassword = true,
                        options = KeyboardOptions(keyboardType = KeyboardType.Password),
                    )
                    SewField(
                        new, { new = it; error = null }, "New password (8+ characters)", isPassword = true,
                        options = KeyboardOptions(keyboardType = KeyboardType.Password),
                    )
                    error?.let { Text(it, fontFamily = Figtree, fontWeight = FontWeight.SemiBold, color = Sew.plum) }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                when {
                    done -> onDismiss()
                    busy -> Unit
                    // The check counts characters only: a seven-character password such as
                    // "abc1234" shows this error and changePassword is never called, while an
                    // eight-character one is sent.
                    new.length < 8 -> error = "The new password needs at least 8 characters."
                    else -> {
                        busy = true
                        scope.launch {
                            // A null answer means the change went through; otherwise it is the reason it didn't.
                            val problem = changePassword(current, new)
                            if (problem == null) done = true else error = problem
                            // Cleared after either outcome so a rejected change can be corrected
                            // and retried.
                            busy = false
                        }
                    }
                }
            }) { Text(if (done) "Done" else if (busy) "One moment…" else "Change it", fontWeight = FontWeight.Bold, color = Sew.plum) }
        },
        dismissButton = { if (!done) TextButton(onDismiss) { Text("Cancel") } },
        containerColor = Sew.sheet,
    )
}

/**
 * Lays out one equally weighted column per entry in mats, marks the one whose id equals current as
 * selected, and exposes each as a radio button with its name as the click label.
 */
@Composable
private fun MatRow(current: String, onPick: (String) -> Unit) {
    Row(
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.SpaceBetween,
        modifier = Modifier.fillMaxWidth(),
    ) {
        mats.forEach { mat ->
            val on = mat.id == current
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(10.dp))
                    .clickable(role = Role.RadioButton, onClickLabel = mat.name) { onPick(mat.id) }
                    .semantics { selected = on }
                    .padding(vertical = 4.dp),
            ) {
                // The swatch radius r is 26dp inside a 56dp canvas; a selected swatch gets a plum
                // ring at r + 2.5dp = 28.5dp.
                Canvas(Modifier.size(56.dp)) {
                    val r = 26.dp.toPx()
                    if (on) {
                        drawCircle(
                            Sew.plum, radius = r + 2.5.dp.toPx(), center = center,
                            style = Stroke(width = 2.5.dp.toPx()),
                        )
                    }
                    // A selected swatch shrinks by 3dp to 23dp, leaving a gap between the fill and
                    // the ring's inner edge at 27.25dp.
                    drawCircle(mat.color, radius = r - if (on) 3.dp.toPx() else 0f, center = center)
                    // Faint grid lines across the swatch, clipped to the circle.
                    val step = 10.dp.toPx()
                    // x starts at the fill circle's left edge; rr is that same fill radius, used
                    // for the chord lengths below.
                    var x = center.x - (r - if (on) 3.dp.toPx() else 0f)
                    val rr = r - if (on) 3.dp.toPx() else 0f
                    while (x < center.x + rr) {
                        val dx = x - center.x
                        // half is half the chord at horizontal offset dx, sqrt(rr² − dx²), which
                        // keeps each line inside the circle; coerceAtLeast stops float rounding
                        // near the edge from taking the root of a small negative number. With rr =
                        // 26 and dx = −16, half = sqrt(676 − 256) ≈ 20.5.
                        val half = sqrt((rr * rr - dx * dx).coerceAtLeast(0f))
                        drawLine(Color.White.copy(alpha = 0.22f), Offset(x, center.y - half), Offset(x, center.y + half), strokeWidth = 1f)
                        // The same offset is reused vertically to draw a horizontal line. Because
                        // the circle is symmetric, the same half-length fits, so each step draws a
                        // vertical and a horizontal chord.
                        drawLine(Color.White.copy(alpha = 0.22f), Offset(center.x - half, center.y + (x - center.x)), Offset(center.x + half, center.y + (x - center.x)), strokeWidth = 1f)
                        // Steps of 10dp from −rr: an unselected swatch (rr = 26dp) gets offsets
                        // −26, −16, −6, 4, 14 and 24, six lines each way; a selected one (rr =
                        // 23dp) gets five.
                        x += step
                    }
                }
                // The name is kept to one unwrapped line so every column keeps the same height.
                Text(mat.name, fontFamily = Figtree, fontSize = 11.5.sp, fontWeight = FontWeight.Bold, color = Sew.ink, softWrap = false, maxLines = 1)
            }
        }
    }
}
