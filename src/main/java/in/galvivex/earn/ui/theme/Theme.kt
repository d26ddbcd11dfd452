/*
 * Gives the app a light Material 3 color scheme and a theme wrapper that shrinks layout and text
 * for everything inside it. EarnTheme reads the surrounding density, builds a scaled copy,
 * provides it through LocalDensity, then applies MaterialTheme with the private scheme.
 */
package `in`.galvivex.earn.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density

// UI + text scale applied to the density of every composable inside EarnTheme.
const val UI_SCALE = 0.95f
/**
 * Example: a system font scale of 1.3 is capped to 1.0, so text is drawn at 0.8; a font scale of
 * 0.9 gives 0.72.
 */
const val TEXT_SCALE = 0.8f

val Brand = Color(0xFFEA580C)
val BrandDark = Color(0xFFC2410C)
val BrandSoft = Color(0xFFFFF1E8)
val Amber = Color(0xFFD97706)
val AmberSoft = Color(0xFFFEF3C7)
val Rose = Color(0xFFDC2626)
val RoseSoft = Color(0xFFFDECEC)
val Blue = Color(0xFF172033)
val BlueSoft = Color(0xFFF1F4F8)
val Purple = Color(0xFF172033)
val PurpleSoft = Color(0xFFF1F4F8)
val Slate900 = Color(0xFF172033)
val Slate600 = Color(0xFF475569)
val Slate500 = Color(0xFF6B7788)
val Slate200 = Color(0xFFDFE5EC)
val Page = Color(0xFFF6F8FB)
val Success = Color(0xFF059669)

/**
 * Roles not set here keep the lightColorScheme defaults.
 */
private val colors = lightColorScheme(
    primary = Brand,
    onPrimary = Color.White,
    primaryContainer = BrandSoft,
    onPrimaryContainer = BrandDark,
    secondary = BrandDark,
    background = Page,
    surface = Color.White,
    onSurface = Slate900,
    onSurfaceVariant = Slate500,
    error = Rose,
    outline = Slate200
)

@Composable
fun EarnTheme(content: @Composable () -> Unit) {
    // This reads the surrounding density, so nesting EarnTheme would apply the scaling twice.
    val baseDensity = LocalDensity.current
    // Font scale is capped at 1 before the text scale is applied.
    val scaledDensity = Density(
        density = baseDensity.density * UI_SCALE,
        fontScale = baseDensity.fontScale.coerceAtMost(1f) * TEXT_SCALE
    )
    CompositionLocalProvider(LocalDensity provides scaledDensity) {
        // Content is inside the provider, so its dp and sp values resolve against the scaled
        // density.
        MaterialTheme(colorScheme = colors, content = content)
    }
}
