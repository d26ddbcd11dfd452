/*
 * Shows a full-screen festive overlay with a greeting card and looping firework bursts. The
 * overlay reads and writes the shared DiwaliCelebrationState.hasDismissed flag, so it starts
 * hidden when the flag is already set. The overlay closes on a timer or when either skip control
 * is tapped, and each of these paths sets the flag and calls onDismiss. isDiwaliSeason checks the
 * current time against a fixed cutoff. FirecrackerAnimation draws every particle from one looping
 * progress value.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.delay
import kotlin.math.cos
import kotlin.math.sin

/**
 * Returns true up to and including the cutoff second, and false after it. Any parsing exception
 * also gives false, and a null parse result falls back to 0L, which also gives false for any
 * present-day clock.
 */
fun isDiwaliSeason(): Boolean {
    return try {
        // The pattern has no zone field, so the literal is read as Asia/Kolkata local time,
        // whatever the device's zone.
        val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("Asia/Kolkata") }
        System.currentTimeMillis() <= (fmt.parse("2026-11-12T23:59:59")?.time ?: 0L)
    } catch (e: Exception) { false }
}

/**
 * Fades the overlay in, then hides it after a fixed delay or on a skip tap, reporting the close
 * through onDismiss.
 */
@Composable
fun DiwaliCelebrationOverlay(onDismiss: () -> Unit) {
    var visible by remember { mutableStateOf(!DiwaliCelebrationState.hasDismissed) }
    // Hides after 4400 ms and then waits 500 ms, which is longer than the 400 ms fade-out, so
    // onDismiss runs only after the exit animation has finished.
    LaunchedEffect(Unit) { delay(4400); visible = false; delay(500); DiwaliCelebrationState.hasDismissed = true; visible = false; onDismiss() }
    // Skip taps take the same path as the timer, except that they call onDismiss at once, without
    // waiting for the fade.
    fun dismiss() { DiwaliCelebrationState.hasDismissed = true; visible = false; onDismiss() }
    AnimatedVisibility(visible = visible, enter = fadeIn(tween(400)), exit = fadeOut(tween(400))) {
        // The ARGB alpha of 0xF5 (245 of 255) leaves the backdrop nearly opaque, so the screen
        // behind shows only faintly.
        Box(Modifier.fillMaxSize().background(Color(0xF50B0F19)), contentAlignment = Alignment.Center) {
            FirecrackerAnimation()
            Box(Modifier.align(Alignment.TopEnd).padding(top = 48.dp, end = 20.dp).clip(RoundedCornerShape(50)).background(Color.White.copy(0.16f)).border(1.dp, Color.White.copy(0.25f), RoundedCornerShape(50)).clickable { dismiss() }.padding(horizontal = 14.dp, vertical = 7.dp)) { Text("Skip ✕", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.SemiBold) }
            Column(Modifier.padding(24.dp).clip(RoundedCornerShape(28.dp)).background(Brush.verticalGradient(listOf(Color(0xFF1E1B4B), Color(0xFF0F172A), Color(0xFF030712)))).border(1.5.dp, Brush.linearGradient(listOf(Color(0xFFFBBF24), Color(0xFFF59E0B), Color(0xFFD97706), Color(0xFFFBBF24))), RoundedCornerShape(28.dp)).padding(horizontal = 24.dp, vertical = 32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("🪔", fontSize = 54.sp)
                Spacer(Modifier.height(14.dp))
                Text("Happy Diwali", color = Color(0xFFFDE68A), fontSize = 28.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 0.5.sp, textAlign = TextAlign.Center)
                Spacer(Modifier.height(8.dp))
                Text("Wishing you prosperity, joy and bright earnings.", color = Color(0xFFE2E8F0), fontSize = 13.5.sp, textAlign = TextAlign.Center, lineHeight = 19.sp)
                Spacer(Modifier.height(20.dp))
                // This is a second skip control, and it calls the same dismiss as the top-corner
                // pill.
                Box(Modifier.clip(RoundedCornerShape(50)).background(Brush.horizontalGradient(listOf(Color(0xFFEA580C), Color(0xFFF59E0B)))).clickable { dismiss() }.padding(horizontal = 24.dp, vertical = 9.dp)) { Text("Skip", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold) }
            }
        }
    }
}

@Composable
private fun FirecrackerAnimation() {
    val infiniteTransition = rememberInfiniteTransition("firecracker")
    // Progress runs linearly from 0 to 1 every 1200 ms, then jumps back to 0, so each burst
    // restarts from its centre.
    val progress by infiniteTransition.animateFloat(0f, 1f, animationSpec = infiniteRepeatable(tween(1200, easing = LinearEasing), RepeatMode.Restart), label = "progress")
    val colors = listOf(Color(0xFFF59E0B), Color(0xFFEF4444), Color(0xFF10B981), Color(0xFF3B82F6), Color(0xFFEC4899), Color(0xFFFBBF24))
    Canvas(Modifier.fillMaxSize()) {
        val w = size.width; val h = size.height
        // The three burst centres are fractions of the canvas size, so they scale with the screen.
        listOf(Offset(w*0.3f,h*0.25f), Offset(w*0.7f,h*0.3f), Offset(w*0.5f,h*0.18f)).forEachIndexed { i, burst ->
            for (j in 0 until 16) {
                // Places 16 particles 22.5° apart and rotates burst i by i × 0.4 rad, so the
                // bursts do not line up.
                val angle = j * 2 * Math.PI / 16 + i * 0.4
                // The maximum spread is 120, 140 and 160 px for bursts 0, 1 and 2.
                val radius = progress * (120f + i * 20f)
                // The y offset adds a downward sag of progress² × 40, which gives 10 px at
                // progress 0.5 and 40 px at the end.
                val px = burst.x + (cos(angle) * radius).toFloat(); val py = burst.y + (sin(angle) * radius).toFloat() + progress * progress * 40f
                // Colours cycle through the six entries by (j + i) % 6, and alpha falls linearly
                // to 0 as progress reaches 1.
                val color = colors[(j + i) % colors.size].copy(alpha = (1f - progress).coerceIn(0f, 1f))
                // Dot radius shrinks from 5 px to 2.5 px over each cycle.
                drawCircle(color, radius = 5f * (1f - progress * 0.5f), center = Offset(px, py))
            }
        }
    }
}
