/*
 * Shows "Update to" followed by the given version's name, bold and in the brand color. As a
 * RowScope extension, it can only be called inside a Row's content.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import `in`.galvivex.earn.data.AppVersion
import `in`.galvivex.earn.ui.theme.brand

@Composable
internal fun RowScope.UpdateButtonText(version: AppVersion) {
    Text("Update to ${version.versionName}", color = brand, fontWeight = FontWeight.Bold)
}
