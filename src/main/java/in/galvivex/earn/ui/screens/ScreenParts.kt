/*
 * Shared Compose building blocks for the signed-in screens. Screen fills the page with the Page
 * colour below the status bar, puts a ScreenHeader on top and gives the content all the height
 * that is left. ScreenHeader is a 56dp row: an optional back arrow, a title that takes the spare
 * width, then a trailing actions slot. Screen fills that slot with its loading spinner, its
 * refresh button and the caller's actions, in that order. MenuRow and Heading are row layouts
 * built on IconBadge, and EarnPreviewFrame wraps content in EarnTheme and a Surface.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import `in`.galvivex.earn.ui.IconBadge
import `in`.galvivex.earn.ui.theme.Brand
import `in`.galvivex.earn.ui.theme.EarnTheme
import `in`.galvivex.earn.ui.theme.Page
import `in`.galvivex.earn.ui.theme.Slate500
import `in`.galvivex.earn.ui.theme.Slate900

/** A back arrow (when [onBack] is set) and the title. */
@Composable
fun ScreenHeader(title: String, onBack: (() -> Unit)?, actions: @Composable RowScope.() -> Unit = {}) {
    Row(Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        if (onBack != null) IconButton(onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, "Back", tint = Slate900) }
        // The title takes all width left over by the arrow and the actions. With no back arrow it
        // gets a 16dp start inset instead, so the text never starts flush at the screen edge. Long
        // titles stay on one line and end in an ellipsis.
        Text(
            title, Modifier.weight(1f).padding(start = if (onBack == null) 16.dp else 0.dp),
            color = Slate900, fontSize = 20.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
        // The actions come after the weighted title, so they always sit at the right end of the
        // row.
        actions()
    }
}

/**
 * The signed-in screens' scaffold: header with an optional back arrow, a small spinner while
 * [loading], a refresh button when [reload] is given, the [actions], then the content.
 */
@Composable
fun Screen(
    title: String,
    onBack: (() -> Unit)? = null,
    loading: Boolean = false,
    reload: (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
    content: @Composable () -> Unit,
) {
    Column(Modifier.fillMaxSize().background(Page).statusBarsPadding()) {
        ScreenHeader(title, onBack) {
            // The spinner depends only on loading and is independent of the content. The content
            // decides for itself what to show while a load is running.
            if (loading) CircularProgressIndicator(Modifier.size(20.dp), color = Brand, strokeWidth = 2.dp)
            if (reload != null) IconButton(reload) { Icon(Icons.Outlined.Refresh, "Refresh", tint = Slate500) }
            actions()
        }
        // weight(1f) gives the content box exactly the height the header leaves. Scrolling content
        // placed inside must therefore handle its own scrolling within that height.
        Box(Modifier.fillMaxWidth().weight(1f)) { content() }
    }
}

/** A tappable settings row: icon badge, label, an optional trailing word and a chevron. */
@Composable
fun MenuRow(icon: ImageVector, label: String, fg: Color, bg: Color, trailing: String? = null, onClick: () -> Unit) {
    // clickable comes before padding, so the 12dp vertical padding lies inside the touch area and
    // the whole row, not just the text, reacts to taps.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        IconBadge(icon, fg, bg, 36.dp, 20.dp)
        Text(label, Modifier.weight(1f).padding(start = 12.dp), color = Slate900, fontSize = 15.sp, fontWeight = FontWeight.Medium)
        // A null trailing value draws nothing. The chevron after it is always drawn, with no
        // content description, since the label already names the row.
        trailing?.let { Text(it, color = Slate500, fontSize = 13.sp) }
        Icon(Icons.AutoMirrored.Outlined.KeyboardArrowRight, null, tint = Slate500)
    }
}

/** A section heading with its icon. */
@Composable
fun Heading(icon: ImageVector, text: String) {
    Row(Modifier.fillMaxWidth().padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        // No colours are passed here, so IconBadge's own defaults apply, unlike MenuRow, which
        // passes fg and bg explicitly.
        IconBadge(icon, size = 32.dp, iconSize = 18.dp)
        Text(text, Modifier.padding(start = 10.dp), color = Slate900, fontSize = 17.sp, fontWeight = FontWeight.Bold)
    }
}

/** The theme and a surface, for previews. */
@Composable
fun EarnPreviewFrame(content: @Composable () -> Unit) {
    EarnTheme { Surface(content = content) }
}
