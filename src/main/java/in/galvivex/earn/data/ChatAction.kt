/*
 * Holds one chat action as an id and a label, serializable through kotlinx.serialization.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class ChatAction(
    val id: String,
    val label: String
)
