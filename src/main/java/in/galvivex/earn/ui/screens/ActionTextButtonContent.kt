/*
 * Shows the header action button's label in the brand color, read from shared mutable state so the
 * text recomposes when the label changes.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import `in`.galvivex.earn.ui.theme.brand

/** Content of the header's action button: the current action label. */
internal class ActionTextButtonContent(
    private val actionText: MutableState<String?>,
) {
    @Composable
    fun invoke(scope: RowScope) {
        // The label is read with !!, so this content must only be shown while actionText holds a
        // label.
        Text(
            actionText.value!!,
            color = brand,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
