/*
 * Holds lists of options and terms; each becomes empty when missing from decoded input.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class ScheduleChoices(
    val options: List<ScheduleOption> = emptyList(),
    val terms: List<String> = emptyList(),
)
