/*
 * Renders the body of the chat feedback dialog: three tappable rating tiles, a submit button and a
 * cancel button. All state lives in MutableState objects owned by the caller, so the UI only
 * writes to them and recomposes from their values. Tapping a tile stores its rating key in
 * selectedRating. Submit raises isSubmittingFeedback, then in a coroutine on the given scope sends
 * the rating and comment, clears the chat and resets the inputs. Cancel clears the chat in the
 * background and hides the dialog at once.
 */
package `in`.galvivex.earn.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Overwrites any earlier choice; tapping the tile that is already selected stores the same key
 * again, so a rating can be changed but never cleared from here.
 */
private fun onRatingSelected(ratingValue: String, selectedRating: MutableState<String?>) {
    selectedRating.value = ratingValue
}

/**
 * The flag is set before the coroutine starts, so the submit button is disabled from the next
 * recomposition. The finally block lowers it on success and on failure alike.
 */
private fun submitFeedback(
    scope: CoroutineScope,
    isSubmittingFeedback: MutableState<Boolean>,
    store: ChatStore,
    context: Context,
    selectedRating: MutableState<String?>,
    feedbackComment: MutableState<String>,
    showFeedbackDialog: MutableState<Boolean>
) {
    isSubmittingFeedback.value = true
    scope.launch {
        try {
            // The chat is closed on the server with the rating and comment, then forgotten here.
            // The dialog and inputs reset only after that; if it throws, the dialog stays open and
            // keeps the rating and comment.
            submitFeedback(store, context, selectedRating, feedbackComment, isSubmittingFeedback, showFeedbackDialog)
            store.clearChat()
            selectedRating.value = null
            feedbackComment.value = ""
        } catch (_: Exception) {
            // The exception itself is dropped and only a short toast is shown. This also happens
            // when the server call succeeded but clearChat then failed.
            Toast.makeText(context, "Could not close the chat. Please try again.", Toast.LENGTH_SHORT).show()
        } finally {
            isSubmittingFeedback.value = false
        }
    }
}

/**
 * The chat is cleared without waiting: the dialog is hidden right away, before clearChat finishes,
 * and selectedRating and feedbackComment keep their values.
 */
private fun closeFeedbackDialog(
    scope: CoroutineScope,
    store: ChatStore,
    showFeedbackDialog: MutableState<Boolean>
) {
    scope.launch { store.clearChat() }
    showFeedbackDialog.value = false
}

/** Rating picker and submit/cancel buttons shown in the chat feedback dialog. */
@Composable
internal fun FeedbackRatingContent(
    scope: CoroutineScope,
    store: ChatStore,
    context: Context,
    selectedRating: MutableState<String?>,
    isSubmittingFeedback: MutableState<Boolean>,
    feedbackComment: MutableState<String>,
    showFeedbackDialog: MutableState<Boolean>
) {
    // The first element is the key stored in selectedRating and compared against it; the emoji and
    // label are only displayed.
    val ratings = listOf(
        Triple("SAD", "\uD83D\uDE1E", "Sad"),
        Triple("NEUTRAL", "\uD83D\uDE10", "Neutral"),
        Triple("GREAT", "\uD83D\uDE0D", "Great")
    )
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(12.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly
        ) {
            for (group in ratings) {
                val (ratingValue, emoji, label) = group
                // selectedRating starts out null in the usual case, which matches no key, so no
                // tile is highlighted until one is tapped.
                val isSelected = selectedRating.value == ratingValue
                // clip comes before background so the fill follows the rounded corners. padding
                // comes after clickable so the whole padded tile responds to taps.
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    modifier = Modifier
                        .clip(RoundedCornerShape(16.dp))
                        .background(
                            if (isSelected) {
                                Color(0xFF0D6EFD)
                                    .copy(alpha = 0.3f)
                            } else {
                                Color(0xFF23252B)
                            }
                        )
                        .border(
                            width = if (isSelected) 2.dp else 1.dp,
                            color = Color(
                                if (isSelected) {
                                    0xFF0D6EFD
                                } else {
                                    0xFF334155
                                }
                            ),
                            shape = RoundedCornerShape(16.dp)
                        )
                        .clickable(onClick = {
                            onRatingSelected(ratingValue, selectedRating)
                        })
                        .padding(
                            horizontal = 16.dp,
                            vertical = 12.dp
                        )
                ) {
                    Text(
                        text = emoji,
                        fontSize = 38.sp
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    Text(
                        text = label,
                        color = Color(
                            if (isSelected) {
                                0xFF60A5FA
                            } else {
                                0xFF94A3B8
                            }
                        ),
                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                        fontSize = 13.sp
                    )
                }
            }
        }
        Spacer(modifier = Modifier.height(18.dp))
        // Only the in-flight flag gates this button. It can be pressed with no rating chosen, and
        // in that case selectedRating is passed on as null.
        Button(
            onClick = {
                submitFeedback(
                    scope = scope,
                    isSubmittingFeedback = isSubmittingFeedback,
                    store = store,
                    context = context,
                    selectedRating = selectedRating,
                    feedbackComment = feedbackComment,
                    showFeedbackDialog = showFeedbackDialog
                )
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(
                    0xFF0D6EFD
                )
            ), enabled = !isSubmittingFeedback.value
        ) {
            Text("Submit & Close Chat")
        }
        Spacer(modifier = Modifier.height(8.dp))
        // Cancel stays enabled during a submission. Pressing it then hides the dialog and starts a
        // second clearChat while the submit coroutine keeps running.
        TextButton(
            onClick = {
                closeFeedbackDialog(
                    scope = scope,
                    store = store,
                    showFeedbackDialog = showFeedbackDialog
                )
            },
            modifier = Modifier.fillMaxWidth()
        ) { Text("Cancel") }
    }
}
