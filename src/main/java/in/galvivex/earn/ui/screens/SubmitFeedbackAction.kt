/*
 * Wraps a feedback submission as a no-argument function object. Invoking it launches
 * submitFeedback in the given scope with the chat store, the Android context, and the dialog's
 * rating, comment, busy and visibility states.
 */
package `in`.galvivex.earn.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class SubmitFeedbackAction(
    val scope: CoroutineScope,
    val selectedRating: MutableState<String?>,
    val store: ChatStore,
    val context: Context,
    val feedbackComment: MutableState<String>,
    val isSubmittingFeedback: MutableState<Boolean>,
    val showFeedbackDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Each call starts a new coroutine and returns at once; dialog state changes only after
        // submitFeedback completes.
        scope.launch {
            submitFeedback(
                store,
                context,
                selectedRating,
                feedbackComment,
                isSubmittingFeedback,
                showFeedbackDialog
            )
        }
    }
}
