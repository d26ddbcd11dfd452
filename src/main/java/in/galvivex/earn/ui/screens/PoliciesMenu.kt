/*
 * Shows a menu of three rows for the terms and conditions, publisher terms and privacy policy,
 * separated by thin dividers, where tapping a row passes its fixed key to ctx.open.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Policy
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import `in`.galvivex.earn.ui.AppCtx
import `in`.galvivex.earn.ui.theme.blue
import `in`.galvivex.earn.ui.theme.blueSoft

@Composable fun PoliciesMenu(ctx: AppCtx) {
    MenuRow(Icons.Outlined.Description, "Terms & Conditions", blue, blueSoft, onClick = { ctx.open("terms") })
    // Dividers sit only between rows, so none appears above the first row or below the last.
    HorizontalDivider(color = Color(0xFFEEF1F5))
    MenuRow(Icons.Outlined.Description, "Publisher Terms", blue, blueSoft, onClick = { ctx.open("publisher_terms") })
    HorizontalDivider(color = Color(0xFFEEF1F5))
    MenuRow(Icons.Outlined.Policy, "Privacy Policy", blue, blueSoft, onClick = { ctx.open("privacy_policy") })
}
