/*
 * Serializable request body holding a token, its platform and optional device and OS details.
 */
package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

@Serializable
data class DeviceTokenRequest(
    val token: String,
    val platform: String,
    val deviceName: String? = null,
    val osVersion: String? = null,
)
