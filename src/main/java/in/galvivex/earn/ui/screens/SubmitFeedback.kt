/*
 * Ends the chat with the chosen rating and comment, then clears the submitting flag, closes the
 * dialog and shows a short thank-you toast.
 */
package `in`.galvivex.earn.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

suspend fun submitFeedback(
    store: ChatStore,
    context: Context,
    selectedRating: MutableState<String?>,
    feedbackComment: MutableState<String>,
    isSubmittingFeedback: MutableState<Boolean>,
    showFeedbackDialog: MutableState<Boolean>
) {
    // The state updates below run only after endChat returns. If it throws, the submitting flag
    // stays set and the dialog stays open.
    store.endChat(selectedRating.value, feedbackComment.value)
    isSubmittingFeedback.value = false
    showFeedbackDialog.value = false
    Toast.makeText(context, "Thank you for your feedback!", Toast.LENGTH_SHORT).show()
}
