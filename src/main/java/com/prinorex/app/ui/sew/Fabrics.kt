/*
 * Holds a fixed book of ten fabrics, each pairing a tile period in dp with a lambda that draws on
 * a CellPainter over its base colour. fabricFor maps a word's pack and position to a fabric by
 * index modulo the book size, and the overlock overload can then replace floral.
 * rememberFabricBrushes turns every fabric into a repeating brush keyed by id and rebuilds them
 * only when the density changes.
 */
package com.prinorex.app.ui.sew

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.platform.LocalDensity

/**
 * Shared by the calico, sprig and floral patterns.
 */
private val cream = Color(0xFFFFF6E0)

/**
 * The swatch book.
 */
val Fabrics: List<Fabric> =
    listOf(
        Fabric(
            id = "gingham",
            name = "red gingham",
            base = Color(0xFFF8EEE8),
            plain = Color(0xFFF7DDD6),
            stitch = Color(0x73963228),
            cellDp = 12f,
        ) {
            // The two translucent half-cell bands overlap in the top-left quarter, so that quarter
            // is darker; tiled every 12 dp, this gives the checks.
            rect(0f, 0f, 6f, 12f, Color(0x5CC43E34))
            rect(0f, 0f, 12f, 6f, Color(0x5CC43E34))
        },
        Fabric(
            id = "ticking",
            name = "blue ticking",
            base = Color(0xFFF3EDE1),
            plain = Color(0xFFDCE4F0),
            stitch = Color(0x733C5082),
            cellDp = 9f,
        ) {
            rect(0f, 0f, 2f, 9f, Color(0xFF5A78AA))
        },
        Fabric(
            id = "calico",
            name = "mustard calico",
            base = Color(0xFFD8A33F),
            plain = Color(0xFFEFD9A6),
            stitch = Color(0xB3FFFAF0),
            cellDp = 12f,
        ) {
            // These dots sit at opposite quarters of the 12 dp cell, so the tiled dots form a
            // staggered grid.
            dot(3f, 3f, 1.2f, cream)
            dot(9f, 9f, 1.2f, Color(0xFFA8741A))
        },
        Fabric(
            id = "sprig",
            name = "sage sprig",
            base = Color(0xFFA9C2A2),
            plain = Color(0xFFD6E3D1),
            stitch = Color(0xBFFFFAF0),
            cellDp = 14f,
        ) {
            dot(3.5f, 3.5f, 1.8f, cream)
            dot(10.5f, 10.5f, 1f, Color(0xFF6F8F6A))
        },
        Fabric(
            id = "rosecheck",
            name = "rose check",
            base = Color(0xFFE9AFA6),
            plain = Color(0xFFF5D8D2),
            stitch = Color(0xCCFFFFFF),
            cellDp = 10f,
        ) {
            // Thin translucent white bands run along the left and top edges, and where they cross
            // at the corner the white is stronger.
            rect(0f, 0f, 1.5f, 10f, Color(0x80FFFFFF))
            rect(0f, 0f, 10f, 1.5f, Color(0x80FFFFFF))
        },
        Fabric(
            id = "polka",
            name = "navy polka dot",
            base = Color(0xFF2F4068),
            plain = Color(0xFF3E4F78),
            stitch = Color(0x99F2E6CF),
            cellDp = 10f,
        ) {
            // There is one centred dot per cell, so the dots repeat every 10 dp.
            dot(5f, 5f, 1.5f, Color(0xFFF2E6CF))
        },
        Fabric(
            id = "floral",
            name = "teal floral",
            base = Color(0xFF2F7C79),
            plain = Color(0xFF3F8E8A),
            stitch = Color(0x99F4EFE2),
            cellDp = 16f,
        ) {
            dot(4f, 4f, 2f, Color(0xFFF6D98B))
            dot(12f, 12f, 1f, cream)
            dot(12f, 4f, 0.8f, cream)
        },
        Fabric(
            id = "cord",
            name = "plum corduroy",
            base = Color(0xFF7C3F5E),
            plain = Color(0xFF9A6280),
            stitch = Color(0x8CF4EFE2),
            cellDp = 5f,
        ) {
            // One faint 2 dp stripe in every 5 dp forms the ribs.
            rect(0f, 0f, 2f, 5f, Color(0x1FFFFFFF))
        },
        Fabric(
            id = "denim",
            name = "denim",
            base = Color(0xFF3F5B88),
            plain = Color(0xFF5A74A0),
            stitch = Color(0x8CF4EFE2),
            cellDp = 4f,
        ) {
            // The stroke of this corner-to-corner diagonal is clipped at the tile edge; the two
            // short segments through the corners (0,0) and (4,4) fill in where neighbouring
            // diagonals spill across, so the weave joins seamlessly.
            line(0f, 4f, 4f, 0f, 0.9f, Color(0x1FFFFFFF))
            line(-1f, 1f, 1f, -1f, 0.9f, Color(0x1FFFFFFF))
            line(3f, 5f, 5f, 3f, 0.9f, Color(0x1FFFFFFF))
        },
        Fabric(
            id = "lemon",
            name = "lemon stripe",
            base = Color(0xFFF2D76B),
            plain = Color(0xFFF8E9AE),
            stitch = Color(0x80A07814),
            cellDp = 9f,
        ) {
            rect(0f, 0f, 3f, 9f, Color(0x8CFFFFFF))
        },
    )

/**
 * The fabric for the word at (pack, index-in-pack). Consecutive packs start three fabrics apart
 * in the book.
 */
fun fabricFor(packOrder: Int, indexInPack: Int): Fabric =
    Fabrics[Math.floorMod(packOrder * 3 + indexInPack, Fabrics.size)]

/**
 * With overlock, floral is swapped for the next fabric in the book.
 */
fun fabricFor(packOrder: Int, indexInPack: Int, overlock: Boolean): Fabric {
    // For example, pack 2, index 5 gives 2*3+5 = 11, which wraps to index 1, ticking; floorMod
    // keeps negative sums in range too.
    val fabric = fabricFor(packOrder, indexInPack)
    // Floral is at index 6, so the swap gives cord.
    return if (overlock && fabric.id == "floral") Fabrics[(Fabrics.indexOf(fabric) + 1) % Fabrics.size]
    else fabric
}

/**
 * Every fabric brush by id, composed once per density.
 */
@Composable
fun rememberFabricBrushes(): Map<String, ShaderBrush> {
    // The brush pixel size depends on the density, so it is the key for remember.
    val density = LocalDensity.current.density
    // Each id here is distinct, so each fabric has its own entry.
    return remember(density) { Fabrics.associate { it.id to it.brush(density) } }
}
