package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

/**
 * A single schedule option.
 */
@Serializable
data class ScheduleOption(
    /** Value that identifies the schedule. */
    val value: String,
    /** Display title. */
    val title: String,
    /** When-string describing the schedule. */
    val `when`: String,
)
