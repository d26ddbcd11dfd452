package `in`.galvivex.earn.data

import kotlinx.serialization.Serializable

/** The latest app release and where its APK is. */
@Serializable
data class AppVersion(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val mandatory: Boolean = false,
)
