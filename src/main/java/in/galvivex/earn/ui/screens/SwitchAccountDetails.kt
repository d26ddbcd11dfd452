/*
 * Shows the current account from an accounts response as stacked texts: a small caption, the type
 * label followed by "account", and the account code only when it is not null.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import `in`.galvivex.earn.data.AccountsResponse
import `in`.galvivex.earn.ui.theme.slate500

internal class SwitchAccountDetails(
    private val response: AccountsResponse,
) {
    /**
     * Emits bare texts with no layout of its own, so the calling container decides how they are
     * arranged.
     */
    @Composable
    operator fun invoke() {
        Text("You are using", color = slate500, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        Text(label(response.current.type) + " account", fontSize = 17.sp, fontWeight = FontWeight.Bold)
        val code = response.current.code
        if (code != null) Text(code, color = slate500, fontSize = 13.sp)
    }
}
