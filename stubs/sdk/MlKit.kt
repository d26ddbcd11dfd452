// Stand-in for ML Kit's on-device text recognition and barcode scanning (com.google.mlkit), which
// need a phone's native libraries and can't run here. Only the members DocScanner calls. The work
// is handed on to what does it for real on this machine: Debian's tesseract-ocr reads the text
// with word boxes (its TSV output), ZXing decodes QR codes.
package com.google.mlkit.vision.common

import android.graphics.Bitmap

class InputImage private constructor(val bitmap: Bitmap) {
    companion object {
        @JvmStatic fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int) = InputImage(bitmap)
    }
}

/** Runs [work] off the main thread and completes the task with its result, as ML Kit does. */
internal fun <T> runTask(work: () -> T): com.google.android.gms.tasks.Task<T> {
    val source = com.google.android.gms.tasks.TaskCompletionSource<T>()
    Thread {
        try { source.setResult(work()) } catch (e: Exception) { source.setException(e) }
    }.start()
    return source.task
}
