/*
 * Shows one form that either creates an account or signs in, and hands the entered credentials to
 * a caller-supplied suspend function. Field edits and the mode toggle update saved Compose state
 * and clear any shown error. The submit button and the keyboard's Done key both run the same
 * validation closure. That closure either sets a local error message or launches a coroutine that
 * calls onSubmit and shows whatever message comes back. SewField wraps a Material outlined text
 * field in the app's colours for both inputs.
 */
package com.prinorex.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.prinorex.app.ui.sew.StitchedButton
import com.prinorex.app.ui.sew.TapeMeasure
import com.prinorex.app.ui.sew.linen
import com.prinorex.app.ui.sew.stitchedEdge
import com.prinorex.app.ui.theme.Sew
import com.prinorex.app.ui.theme.figtree
import com.prinorex.app.ui.theme.fraunces

import kotlinx.coroutines.launch

/**
 * Sign-in and account creation on one screen, switched with a text button.
 * [onSubmit] receives (create, username, password) and returns an error message, or null on success.
 */
@Composable
fun SignInScreen(onSubmit: suspend (create: Boolean, username: String, password: String) -> String?) {
    // Starts on account creation; the text button switches to signing in.
    var creating by rememberSaveable { mutableStateOf(true) }
    // Kept as typed, with any surrounding spaces; trimming happens only when the form is
    // submitted.
    var username by rememberSaveable { mutableStateOf("") }
    // Never trimmed, so leading or trailing spaces count toward the length check and are sent to
    // onSubmit.
    var password by rememberSaveable { mutableStateOf("") }
    /** null until there is something to complain about. */
    var error by rememberSaveable { mutableStateOf<String?>(null) }
    // Not saved: a recreated screen's request died with the old one, so it starts idle.
    var busy by remember { mutableStateOf(false) }
    // Tied to this composition, so a pending onSubmit call is cancelled if the screen leaves the
    // composition.
    val scope = rememberCoroutineScope()

    // Checks the fields locally first; only then asks onSubmit, whose answer becomes the error line.
    val go: () -> Unit = {
        if (!busy) {
            // Example: "  jo_smith " becomes "jo_smith", which passes the pattern; a trimmed name
            // is also what onSubmit receives.
            val name = username.trim()
            // Branches are tried in order and the first match wins, so only one message shows at a
            // time. When signing in, only a blank name or an empty password is caught, so a short
            // existing name like "ab" is still sent.
            error = when {
                name.isBlank() -> "Choose a username."
                // Whole-string match of 3 to 16 ASCII letters, digits or underscores; "ab" and "jo
                // smith" both fail here.
                creating && !name.matches(Regex("^[A-Za-z0-9_]{3,16}$"))
                    -> "Usernames are 3 to 16 letters, numbers or underscores."
                // In create mode an empty password stops here with the length message, so the next
                // branch only fires when signing in.
                creating && password.length < 8 -> "Passwords need at least 8 characters."
                password.isEmpty() -> "Enter your password."
                else -> null
            }
            // error was just assigned above, so null here means every local check passed.
            if (error == null) {
                // Set before launching, so a tap or Done press that arrives before onSubmit
                // returns is ignored by the busy guard.
                busy = true
                scope.launch {
                    // A null result clears the error line, and a non-null one is shown as it is.
                    // username and creating are read again inside the coroutine rather than taken
                    // from the checks above.
                    error = onSubmit(creating, username.trim(), password)
                    // Reset only after onSubmit returns, which re-enables submission and restores
                    // the button label.
                    busy = false
                }
            }
        }
    }

    Box(Modifier.fillMaxSize().linen()) {
        // imePadding after safeDrawingPadding keeps the form above the on-screen keyboard, and the
        // scroll lets a short screen still reach the button.
        Column(
            Modifier.fillMaxSize().safeDrawingPadding().imePadding().verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            TapeMeasure()
            Spacer(Modifier.height(30.dp))
            Text(
                text = buildAnnotatedString {
                    append("Word ")
                    withStyle(SpanStyle(color = Sew.plum, fontWeight = FontWeight.Medium, fontStyle = FontStyle.Italic)) {
                        append("Seams")
                    }
                },
                color = Sew.ink,
                fontFamily = fraunces,
                fontSize = 42.sp,
                fontWeight = FontWeight.SemiBold,
            )
            NeedleAndThread(Modifier.padding(top = 2.dp))
            // Follows creating, so it changes together with the card title and button label when
            // the mode is toggled.
            Text(
                text = if (creating)
                    "Make an account to keep your quilts safe and share how you're getting on with friends."
                else
                    "Welcome back. Sign in to pick up where you left off.",
                modifier = Modifier.padding(horizontal = 40.dp, vertical = 10.dp),
                color = Sew.inkSoft,
                fontFamily = figtree,
                fontSize = 15.5.sp,
                textAlign = TextAlign.Center,
                lineHeight = 22.sp,
            )

            // The form sits on a card with a stitched edge.
            Column(
                Modifier.padding(horizontal = 20.dp, vertical = 12.dp)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(Sew.card)
                    .drawBehind { stitchedEdge(Sew.brass.copy(alpha = 0.6f), 6.dp, 12.dp) }
                    .padding(horizontal = 20.dp, vertical = 22.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(
                    text = if (creating) "New here" else "Sign in",
                    color = Sew.ink,
                    fontFamily = fraunces,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.SemiBold,
                )

                // Editing either field clears the error, so a message from validation or from
                // onSubmit disappears once the user starts correcting input.
                SewField(
                    value = username,
                    onValueChange = { username = it; error = null },
                    label = "Username",
                    options = KeyboardOptions(
                        capitalization = KeyboardCapitalization.None,
                        autoCorrectEnabled = false,
                        keyboardType = KeyboardType.Ascii,
                        imeAction = ImeAction.Next,
                    ),
                )
                // Done on this field submits through go, the same path as the button.
                SewField(
                    value = password,
                    onValueChange = { password = it; error = null },
                    label = "Password",
                    isPassword = true,
                    options = KeyboardOptions(
                        keyboardType = KeyboardType.Password,
                        imeAction = ImeAction.Done,
                    ),
                    actions = KeyboardActions(onDone = { go() }),
                )

                if (creating) {
                    // Shown only while creating, because sign-in mode applies no format rules to
                    // the name.
                    Text(
                        "3 to 16 letters or numbers for your name; at least 8 characters for your password. No email needed.",
                        color = Sew.inkFaint,
                        fontFamily = figtree,
                        fontSize = 13.sp,
                        lineHeight = 18.sp,
                    )
                }

                // Placed between the fields and the button; nothing is drawn while error is null.
                error?.let {
                    Text(it, color = Sew.plum, fontFamily = figtree, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, lineHeight = 19.sp)
                }

                // onClick stays wired while busy; the busy check inside go is what makes repeat
                // taps do nothing.
                StitchedButton(
                    label = if (busy) "One moment…" else if (creating) "Make my account" else "Sign in",
                    onClick = go,
                    modifier = Modifier.fillMaxWidth(),
                    height = 52.dp,
                )
            }

            // Switching modes keeps the typed name and password but drops the old error, which may
            // not fit the other mode's rules.
            TextButton(onClick = { creating = !creating; error = null }) {
                Text(
                    if (creating) "Already have an account? Sign in" else "New to Word Seams? Make an account",
                    color = Sew.plum,
                    fontFamily = figtree,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                )
            }

            if (!creating) {
                Text(
                    "Forgotten your password? Ask the person who invited you to reset it.",
                    modifier = Modifier.padding(horizontal = 40.dp),
                    color = Sew.inkFaint,
                    fontFamily = figtree,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center,
                )
            }
            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * A single-line text field in the app's own colours: tape fill, ruled frame that turns plum
 * when focused, and a plum cursor.
 */
@Composable
fun SewField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    isPassword: Boolean = false,
    options: KeyboardOptions = KeyboardOptions.Default,
    actions: KeyboardActions = KeyboardActions.Default,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first and fillMaxWidth is appended, so every SewField spans its
    // parent's width. The password transformation changes only what is drawn, and value and
    // onValueChange still carry the plain text.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        singleLine = true,
        label = { Text(label, fontFamily = figtree) },
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = options,
        keyboardActions = actions,
        textStyle = TextStyle(color = Sew.ink, fontFamily = figtree, fontSize = 17.sp),
        shape = RoundedCornerShape(10.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedContainerColor = Sew.tape,
            unfocusedContainerColor = Sew.tape,
            focusedBorderColor = Sew.plum,
            unfocusedBorderColor = Sew.rule,
            focusedLabelColor = Sew.plum,
            unfocusedLabelColor = Sew.inkSoft,
            cursorColor = Sew.plum,
        ),
    )
}
