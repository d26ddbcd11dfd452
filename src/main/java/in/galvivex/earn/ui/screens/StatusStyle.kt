/*
 * Pairs an icon, foreground and background colors and a label for showing a status.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

internal data class StatusStyle(val icon: ImageVector, val fg: Color, val bg: Color, val text: String)
