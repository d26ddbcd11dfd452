package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

/** Request body carrying the chosen schedule value. */
@Serializable
data class ScheduleRequest(
    val schedule: String,
)
