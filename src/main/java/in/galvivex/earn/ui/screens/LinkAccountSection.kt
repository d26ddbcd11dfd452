/*
 * Renders a form for linking an account of another type that already uses the user's email or
 * mobile. The password field writes straight into linkPassword. linkAccountAction then reads that
 * value and clears it on success. The button starts this action through runSwitchAccount with the
 * tag "link".
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.SwapHoriz
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import `in`.galvivex.earn.data.AccountsResponse
import `in`.galvivex.earn.ui.AppCtx
import `in`.galvivex.earn.ui.Loader
import `in`.galvivex.earn.ui.theme.Slate500

import kotlinx.coroutines.CoroutineScope

@Composable
fun LinkAccountSection(
    otherType: String,
    scope: CoroutineScope,
    ctx: AppCtx,
    loader: Loader<AccountsResponse>,
    linkPassword: MutableState<String>,
    busy: MutableState<String?>,
    error: MutableState<String?>,
) {
    Heading(Icons.Outlined.SwapHoriz, "Link your ${label(otherType)} account")
    Text(
        "A ${label(otherType)} account already uses your email or mobile. Enter its " +
            "password to link it.",
        color = Slate500, fontSize = 13.sp,
    )
    PasswordField("${label(otherType)} account password", linkPassword.value) { linkPassword.value = it }
    // The button is enabled only when the password has non-whitespace text and busy is null, so an
    // entry of only spaces, such as "   ", cannot be sent.
    Button(
        onClick = { runSwitchAccount(scope, busy, error, "link") { linkAccountAction(ctx, linkPassword, loader, error) } },
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
        enabled = linkPassword.value.isNotBlank() && busy.value == null,
    ) { Text("Link account") }
}
