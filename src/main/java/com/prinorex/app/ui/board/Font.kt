package com.prinorex.app.ui.board

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle

/** The inscription's text style and the padding and margin of the tape that holds it. */
internal class Font(
    val style: TextStyle,
    val padH: Float,
    val padV: Float,
    val margin: Float,
    val fits: Boolean,
) {
    /** The tape's pixel size for this inscription: the text plus padding on each side. */
    fun tapeSize(layout: TextLayoutResult): Size = Size(
        layout.size.width + 2 * padH,
        layout.size.height + 2 * padV,
    )

    /** Distance from the tile centre to the tape's centre along [edge]; even edges
     *  use the tape's height, odd edges its width. */
    fun radius(edge: Int, tape: Size, tile: Float): Float =
        if (edge % 2 == 0) tile / 2 - margin - tape.height / 2
        else tile / 2 - margin - tape.width / 2
}
