/*
 * Immutable record pairing a mat's lookup id and display name with its Compose color; equality
 * compares all three.
 */
package com.prinorex.app.ui.theme

import androidx.compose.ui.graphics.Color

data class Mat(val id: String, val name: String, val color: Color)
