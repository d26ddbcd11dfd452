/*
 * Enumerates the four document slots, each pairing a display label with an outlined icon shown for
 * that slot.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Badge
import androidx.compose.material.icons.outlined.CreditCard
import androidx.compose.material.icons.outlined.Face
import androidx.compose.ui.graphics.vector.ImageVector

internal enum class Doc(val label: String, val icon: ImageVector) {
    /**
     * FRONT and BACK share the Badge icon, so only their labels distinguish them.
     */
    FRONT("Aadhaar Card Front", Icons.Outlined.Badge),
    BACK("Aadhaar Card Back", Icons.Outlined.Badge),
    PAN("PAN Card", Icons.Outlined.CreditCard),
    SELFIE("Selfie", Icons.Outlined.Face),
}
