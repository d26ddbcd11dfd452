/*
 * Shared Compose building blocks that the screens assemble: brand pills, the wordmark, a gradient
 * backdrop, icon badges, tinted notices, labelled fields, loading, error and empty states, status
 * chips and cards, all coloured from the theme values. Callers pass plain values and hold any
 * input themselves, so only FitText keeps state of its own: a font size it shrinks across layout
 * passes. Several are presets of others: HeroIcon and SuccessBurst fix IconBadge's colours and
 * sizes, ComingSoonState fills EmptyState's text, and EarnCard is SoftCard at its default radius.
 */
package `in`.galvivex.earn.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import `in`.galvivex.earn.R
import `in`.galvivex.earn.data.prettyStatus
import `in`.galvivex.earn.ui.theme.Amber
import `in`.galvivex.earn.ui.theme.Brand
import `in`.galvivex.earn.ui.theme.BrandSoft
import `in`.galvivex.earn.ui.theme.Page
import `in`.galvivex.earn.ui.theme.Rose
import `in`.galvivex.earn.ui.theme.Slate200
import `in`.galvivex.earn.ui.theme.Slate500
import `in`.galvivex.earn.ui.theme.Slate900
import `in`.galvivex.earn.ui.theme.Success

// Shared building blocks of the screens.

/** The main call to action: a brand pill, full width unless [full] is false. */
@Composable
fun PillButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    full: Boolean = true,
    icon: ImageVector? = null,
    height: Dp = 54.dp,
) {
    // Width is forced to full only when full is true, and the height applies either way.
    // RoundedCornerShape(50) is 50 percent of the size, which gives a pill. When disabled, the
    // container fades to 35 percent brand and the text stays white.
    Button(
        onClick, (if (full) modifier.fillMaxWidth() else modifier).height(height), enabled = enabled, shape = RoundedCornerShape(50),
        colors = ButtonDefaults.buttonColors(Brand, Color.White, Brand.copy(alpha = 0.35f), Color.White),
    ) {
        // The optional icon comes before the label with a 6 dp gap; it has no content description,
        // so the label alone names the action.
        icon?.let { Icon(it, null, Modifier.padding(end = 6.dp).size(18.dp)) }
        // One line keeps the pill at its fixed height; a longer label is cut off rather than
        // wrapped.
        Text(text, fontSize = 17.sp, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}

/** The secondary action: a soft brand-tinted pill. */
@Composable
fun SoftButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, height: Dp = 50.dp, icon: ImageVector? = null) {
    // Unlike PillButton, this never widens itself, so the caller's modifier decides the width.
    OutlinedButton(
        onClick, modifier.height(height), shape = RoundedCornerShape(50),
        colors = ButtonDefaults.outlinedButtonColors(containerColor = BrandSoft, contentColor = Brand),
        border = BorderStroke(1.dp, Brand.copy(alpha = 0.3f)),
    ) {
        icon?.let { Icon(it, null, Modifier.padding(end = 6.dp).size(18.dp)) }
        Text(text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
    }
}

/** The brand mark and the app's name. */
@Composable
fun BrandWordmark(modifier: Modifier = Modifier, fontSize: TextUnit = 40.sp) {
    Row(modifier, horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
        // The mark's side in dp takes the font size's number, and the text is drawn at 0.6 of that
        // size: at the default 40 sp the mark is 40 dp square and the words are 24 sp.
        Image(painterResource(R.drawable.brand_mark), null, Modifier.size(fontSize.value.dp))
        Text(
            buildAnnotatedString {
                append(" Earn ")
                withStyle(SpanStyle(color = Brand)) { append("GALVIVEX") }
            },
            color = Slate900, fontSize = fontSize * 0.6f, fontWeight = FontWeight.ExtraBold,
        )
    }
}

/** Full-screen backdrop of the signed-out screens: a soft brand wash fading to the page colour. */
@Composable
fun WaveBackground(content: @Composable () -> Unit) {
    // The gradient runs top to bottom through BrandSoft, Page and white. Because the background
    // comes before statusBarsPadding, it fills behind the status bar while the content starts
    // below it.
    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(BrandSoft, Page, Color.White))).statusBarsPadding()) {
        content()
    }
}

/** An icon in a tinted circle; [ring] draws a thin outline around it. */
@Composable
fun IconBadge(icon: ImageVector, color: Color = Brand, bg: Color = BrandSoft, size: Dp = 40.dp, iconSize: Dp = 20.dp, ring: Boolean = false) {
    // Clipping before the background makes the fill circular; the ring border is chained in only
    // when ring is true, at 30 percent of the icon colour.
    Box(
        Modifier.size(size).clip(CircleShape).background(bg)
            .then(if (ring) Modifier.border(1.dp, color.copy(alpha = 0.3f), CircleShape) else Modifier),
        contentAlignment = Alignment.Center,
    ) { Icon(icon, null, Modifier.size(iconSize), tint = color) }
}

/** A message in a box tinted with [color]. */
@Composable
fun Notice(text: String, color: Color = Brand) {
    // The fill is the colour at 10 percent alpha and the border at 30 percent; padding comes last,
    // so the text sits 12 dp inside the border.
    Text(
        text,
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(color.copy(alpha = 0.1f))
            .border(1.dp, color.copy(alpha = 0.3f), RoundedCornerShape(12.dp)).padding(12.dp),
        color = color, fontSize = 14.sp, lineHeight = 20.sp,
    )
}

/** A labelled text field with a leading icon; a password keyboard hides what is typed. */
@Composable
fun IconField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    icon: ImageVector,
    placeholder: String = "",
    keyboardType: KeyboardType = KeyboardType.Text,
) {
    Column(Modifier.fillMaxWidth()) {
        Text(label, color = Slate900, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        OutlinedTextField(
            value, onValueChange, Modifier.fillMaxWidth().padding(top = 6.dp),
            placeholder = { Text(placeholder, color = Slate500) },
            leadingIcon = { Icon(icon, null, tint = Brand) },
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            visualTransformation = if (keyboardType == KeyboardType.Password) PasswordVisualTransformation() else VisualTransformation.None,
        )
    }
}

/**
 * A brand spinner centred in a full-width box with 40 dp padding, sized to sit within a screen's
 * content rather than cover it.
 */
@Composable
fun Loading() {
    Box(Modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = Brand)
    }
}

/**
 * A centred error message in rose with a Retry text button below it; what retrying reloads is up
 * to the onRetry the caller passes.
 */
@Composable
fun ErrorState(message: String, onRetry: () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(message, color = Rose, fontSize = 15.sp, textAlign = TextAlign.Center)
        TextButton(onRetry) { Text("Retry", color = Brand, fontWeight = FontWeight.Bold) }
    }
}

/**
 * A centred title with a smaller grey subtitle, drawn only when subtitle is non-null.
 */
@Composable
fun EmptyState(title: String, subtitle: String? = null) {
    Column(Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(title, color = Slate900, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
        subtitle?.let { Text(it, Modifier.padding(top = 6.dp), color = Slate500, fontSize = 14.sp, textAlign = TextAlign.Center) }
    }
}

/** What an empty campaign list shows. */
@Composable
fun ComingSoonState(category: String?) {
    // A null or blank category gives the generic line; a category of Fashion gives "Campaigns in
    // Fashion are on their way."
    EmptyState("Coming soon", if (category.isNullOrBlank()) "New campaigns are on their way." else "Campaigns in $category are on their way.")
}

/** A status as a coloured pill: approved green, rejected red, anything else amber. */
@Composable
fun StatusChip(status: String) {
    // Matching uses the upper-cased status, so paid and PAID both turn green, while a status in
    // neither list, such as PENDING, falls to amber.
    val color = when (status.uppercase()) {
        "APPROVED", "ACTIVE", "VERIFIED", "PAID", "CREDITED" -> Success
        "REJECTED", "FAILED", "BLOCKED", "REVERSED" -> Rose
        else -> Amber
    }
    // The chip shows prettyStatus of the status, not the raw string.
    Text(
        prettyStatus(status),
        Modifier.clip(RoundedCornerShape(50)).background(color.copy(alpha = 0.12f)).padding(horizontal = 10.dp, vertical = 3.dp),
        color = color, fontSize = 12.sp, fontWeight = FontWeight.Bold,
    )
}

/** A large icon in a brand circle. */
@Composable
fun HeroIcon(icon: ImageVector, size: Dp) {
    // The icon is half the circle's size: a 96 dp hero holds a 48 dp icon.
    IconBadge(icon, Brand, BrandSoft, size, size / 2)
}

/**
 * A fixed 110 dp circle in faint success colour holding a 64 dp check icon.
 */
@Composable
fun SuccessBurst() {
    IconBadge(Icons.Outlined.CheckCircle, Success, Success.copy(alpha = 0.12f), 110.dp, 64.dp)
}

/** A white card with a thin border. */
@Composable
fun SoftCard(modifier: Modifier = Modifier, radius: Dp = 16.dp, content: @Composable ColumnScope.() -> Unit) {
    // Clip, white fill and border share one radius so their corners line up, and the 16 dp padding
    // comes after the border so the content sits inside it.
    Column(
        modifier.clip(RoundedCornerShape(radius)).background(Color.White)
            .border(1.dp, Slate200, RoundedCornerShape(radius)).padding(16.dp),
        content = content,
    )
}

/**
 * SoftCard with its default 16 dp radius and the caller's content.
 */
@Composable
fun EarnCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) = SoftCard(modifier, content = content)

/** One line of text that shrinks from [maxSize] until it fits. */
@Composable
fun FitText(text: String, maxSize: TextUnit, modifier: Modifier = Modifier, color: Color = Slate900, fontWeight: FontWeight = FontWeight.Bold) {
    // Keying remember on text and maxSize restarts from maxSize whenever either changes, so a new
    // text is not left at a size shrunk for the old one.
    var size by remember(text, maxSize) { mutableStateOf(maxSize) }
    // Each layout that overflows cuts the size by 10 percent, and the state change forces another
    // layout, until the line fits or the size is 8 sp or below. From 20 sp the steps are 18, then
    // 16.2, then 14.58. softWrap false makes overflow horizontal instead of wrapping.
    Text(
        text, modifier, color = color, fontSize = size, fontWeight = fontWeight, maxLines = 1, softWrap = false,
        onTextLayout = { if (it.hasVisualOverflow && size.value > 8f) size = size * 0.9f },
    )
}
