// Stand-in for ML Kit's Barcode result (see MlKit.kt).
package com.google.mlkit.vision.barcode.common

class Barcode(val rawValue: String?) {
    companion object {
        const val FORMAT_QR_CODE = 256
    }
}
