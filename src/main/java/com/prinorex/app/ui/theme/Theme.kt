/*
 * Defines the mat list with id lookup, builds two font families from bundled variable-font
 * resources, and installs a MaterialTheme over the given content. The theme takes its colors from
 * Sew. Its typography is the current MaterialTheme typography with font families, and a few
 * weights, swapped in.
 */
package com.prinorex.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import com.prinorex.app.R

// Mat palette; matById falls back to the first entry.
val mats = listOf(
    Mat("sage",       "Sage",       Color(0xFF4F7A69)),
    Mat("cornflower", "Cornflower", Color(0xFF5873A6)),
    Mat("rose",       "Rose",       Color(0xFFA8625C)),
    Mat("tweed",      "Tweed",      Color(0xFF7E6E53)),
    Mat("charcoal",   "Charcoal",   Color(0xFF454B53)),
)

/**
 * A null or unknown id yields mats[0], so reordering mats changes the fallback.
 */
fun matById(id: String?): Mat = mats.firstOrNull { it.id == id } ?: mats[0]

// Variable-font instances: the bundled fonts + FontVariation settings.
// Fraunces also pins its optical-size axis (opsz) at 72.
private fun fraunces(weight: Int, italic: Boolean = false) = Font(
    resId = if (italic) R.font.fraunces_italic else R.font.fraunces,
    weight = FontWeight(weight),
    style = if (italic) FontStyle.Italic else FontStyle.Normal,
    variationSettings = FontVariation.Settings(FontVariation.weight(weight), FontVariation.Setting("opsz", 72f)),
)

/**
 * Only the weight axis is set here, and there is no italic resource, so Figtree offers upright
 * styles only.
 */
private fun figtree(weight: Int) = Font(
    resId = R.font.figtree,
    weight = FontWeight(weight),
    variationSettings = FontVariation.Settings(FontVariation.weight(weight)),
)

/**
 * Weights 500 and 600 come in both upright and italic. Compose matches a requested weight to the
 * nearest listed one.
 */
val Fraunces = FontFamily(
    fraunces(500), fraunces(600),
    fraunces(500, italic = true), fraunces(600, italic = true),
)
/**
 * A style asking for 400, which is not listed, resolves to the nearest listed weight, 500. The
 * Bold (700) used by the label and titleMedium styles is present.
 */
val Figtree = FontFamily(figtree(500), figtree(600), figtree(700), figtree(800))

@Composable
fun AppTheme(content: @Composable () -> Unit) {
    // Only these fifteen roles are set. Any other role keeps the default value of
    // lightColorScheme.
    val colors = lightColorScheme(
        primary = Sew.plum,
        onPrimary = Sew.sheet,
        secondary = Sew.plum,
        secondaryContainer = Sew.plumSoft,
        onSecondaryContainer = Sew.ink,
        background = Sew.linen,
        onBackground = Sew.ink,
        surface = Sew.sheet,
        onSurface = Sew.ink,
        surfaceVariant = Sew.linenDeep,
        onSurfaceVariant = Sew.inkSoft,
        outline = Sew.rule,
        surfaceContainer = Sew.sheet,
        surfaceContainerHigh = Sew.card,
        surfaceContainerLow = Sew.sheet,
    )
    // This is read before the new MaterialTheme is installed, so it is the enclosing typography.
    // Nesting AppTheme under another theme inherits that theme's sizes.
    val base = MaterialTheme.typography
    // copy keeps each base style's size, line height and weight, changing only the family and any
    // weight passed explicitly.
    val body = base.bodyLarge.copy(fontFamily = Figtree)
    val bodyMd = base.bodyMedium.copy(fontFamily = Figtree)
    val bodySm = base.bodySmall.copy(fontFamily = Figtree)
    val label = base.labelLarge.copy(fontFamily = Figtree, fontWeight = FontWeight.Bold)
    val labelMd = base.labelMedium.copy(fontFamily = Figtree)
    val labelSm = base.labelSmall.copy(fontFamily = Figtree)
    // Only titleLarge and headlineSmall use Fraunces. Display styles, the other headlines and
    // titleSmall are left as in base.
    val title = base.titleLarge.copy(fontFamily = Fraunces, fontWeight = FontWeight.SemiBold)
    val titleMd = base.titleMedium.copy(fontFamily = Figtree, fontWeight = FontWeight.Bold)
    MaterialTheme(
        colorScheme = colors,
        typography = base.copy(
            headlineSmall = base.headlineSmall.copy(fontFamily = Fraunces, fontWeight = FontWeight.SemiBold),
            titleLarge = title,
            titleMedium = titleMd,
            bodyLarge = body,
            bodyMedium = bodyMd,
            bodySmall = bodySm,
            labelLarge = label,
            labelMedium = labelMd,
            labelSmall = labelSm,
        ),
        content = content,
    )
}
/**
 * The Fraunces and fraunces getters would otherwise both compile to getFraunces on the JVM.
 * JvmName gives this lowercase alias a distinct name, and the same applies to figtree.
 */
@get:JvmName("frauncesFamily") val fraunces = Fraunces
@get:JvmName("figtreeFamily") val figtree = Figtree
