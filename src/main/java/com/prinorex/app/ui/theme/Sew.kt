/*
 * Holds the app's fixed palette as one singleton of Compose colors. AppTheme maps some of them
 * into Material color roles, and the aliases at the end reuse existing values rather than adding
 * new colors.
 */
package com.prinorex.app.ui.theme

import androidx.compose.ui.graphics.Color

object Sew {
    // surfaces
    val linen      = Color(0xFFEFE5D3)
    /**
     * AppTheme uses linen for background, linenDeep for surfaceVariant, sheet for surface and the
     * default and low containers, and card for surfaceContainerHigh.
     */
    val linenDeep  = Color(0xFFE6D8C0)
    val sheet      = Color(0xFFF7F0E3)
    val card       = Color(0xFFFBF6EC)
    // ink
    val ink        = Color(0xFF2E2519)
    val inkSoft    = Color(0xFF6B5B45)
    val inkFaint   = Color(0xFF85745C)
    /**
     * rule is Material's outline color and is also reachable as tileOutline.
     */
    val rule       = Color(0xFFD8CBB3)
    /**
     * This is the only partly transparent color in the object, so it blends with whatever is drawn
     * beneath it.
     */
    val stitchBrown = Color(0x4D6B5434) // rgba(107,84,52,0.30)
    // accents
    val plum       = Color(0xFF6B2F4F)
    /**
     * plum fills both primary and secondary, and also backs accentInk, so changing it recolors all
     * three.
     */
    val plumSoft   = Color(0xFFE8CFDC)
    val gold       = Color(0xFFF6C945)
    val goldDeep   = Color(0xFFC9982A)
    val goldInk    = Color(0xFF3A2A08)
    val brass      = Color(0xFFB8862B)
    val tape       = Color(0xFFFFFBF2)
    val measure    = Color(0xFFF2C94C)
    val measureInk = Color(0xFF4A3510)
    val wood       = Color(0xFFC8995E)
    val woodDark   = Color(0xFFA77B45)
    val needle     = Color(0xFF8A8F98)
    // on-mat
    val onMat      = Color(0xFFFBF6EC)
    val onMatSoft  = Color(0xFFE9EFEA)
    // denim
    val denim      = Color(0xFF2C3350)
    val onDenim    = Color(0xFFF3EBDD)
    val onDenimSoft = Color(0xFFBDB6CC)
    // button colors
    val buttons = listOf(Color(0xFFC8483B), Color(0xFF2F7C79), Color(0xFFD8A33F), Color(0xFF6B2F4F))

    // Aliases: surface = sheet, tileOutline = rule, accentInk = plum
    val surface = sheet
    val tileOutline = rule
    val accentInk = plum
}
