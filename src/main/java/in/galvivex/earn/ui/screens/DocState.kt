package `in`.galvivex.earn.ui.screens

import android.graphics.Bitmap

/** Per-slot UI state: status, preview, captured JPEG, message (if any) and blocked-flag. */
internal class DocState(
    val status: ScanStatus = ScanStatus.EMPTY,
    val preview: Bitmap? = null,
    val jpeg: ByteArray? = null,
    val message: String? = null,
    val blocked: Boolean = false,
)
