// Stand-in for ML Kit barcode scanning (see MlKit.kt): ZXing finds and decodes the QR codes.
package com.google.mlkit.vision.barcode

import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.common.runTask
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.ReaderException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

class BarcodeScannerOptions private constructor() {
    class Builder {
        fun setBarcodeFormats(format: Int) = this
        fun build() = BarcodeScannerOptions()
    }
}

class BarcodeScanner internal constructor() {
    fun process(image: InputImage): Task<List<Barcode>> = runTask {
        val b = image.bitmap
        val pixels = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }
        val bitmap = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(b.width, b.height, pixels)))
        try {
            // Returns at most one QR code, whatever formats were set, while ML Kit returns every
            // barcode it finds in the chosen formats.
            listOf(Barcode(QRCodeReader().decode(bitmap, mapOf(DecodeHintType.TRY_HARDER to true)).text))
        } catch (e: ReaderException) {
            emptyList()
        }
    }
}

object BarcodeScanning {
    @JvmStatic fun getClient(options: BarcodeScannerOptions): BarcodeScanner = BarcodeScanner()
}
