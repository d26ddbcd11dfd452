package `in`.galvivex.earn.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.net.Uri

import androidx.exifinterface.media.ExifInterface

import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions

import java.io.ByteArrayOutputStream
import java.io.IOException

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Loads a photo at its true orientation (EXIF is honoured) and downsamples it so a
 * multi-MP shot can't exhaust memory.  Then ML Kit Latin OCR (on-device).
 */
object DocScanner {

    private val recognizer by lazy {
        TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
    }

    private const val MAX_SIDE = 1600

    /** Decode Uri → Bitmap, EXIF-corrected, downsampled to <= maxSide. */
    suspend fun load(ctx: Context, uri: Uri, maxSide: Int = MAX_SIDE): Bitmap =
        withContext(Dispatchers.IO) {
            val resolver = ctx.contentResolver

            // Pass 1: bounds only.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
            val w = bounds.outWidth
            val h = bounds.outHeight
            // A null stream or an undecodable file leaves outWidth at zero or below, so both end
            // here.
            if (w <= 0) throw IllegalArgumentException("This photo could not be opened. Please try another one.")

            // Power-of-two sample so the decoded bitmap is <= maxSide.
            var sample = 1
            // Example with maxSide 1600 and a 4000×3000 photo: 4000/2 = 2000 ≥ 1600, so sample
            // becomes 2; 4000/4 = 1000 < 1600 stops the loop. The decode is 2000×1500, and the
            // scale below brings it to 1600×1200.
            while (maxOf(w, h) / (sample * 2) >= maxSide) sample *= 2

            val decoded = resolver.openInputStream(uri)?.use {
                BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply {
                    inSampleSize = sample
                })
            } ?: throw IllegalArgumentException("This photo could not be opened.")

            // Honour EXIF orientation (phone photos are often stored rotated).
            val rotation = runCatching {
                // EXIF is read from a fresh stream because the decoded bitmap carries no metadata;
                // any read failure means no rotation.
                resolver.openInputStream(uri)?.use { ExifInterface(it).rotationDegrees } ?: 0
            }.getOrDefault(0)

            // Rotating by 90° swaps width and height but not the longer side, so a scale taken
            // from the unrotated size still caps the result at maxSide.
            val scale = minOf(1f, maxSide.toFloat() / maxOf(decoded.width, decoded.height))
            val m = Matrix().apply {
                if (rotation != 0) postRotate(rotation.toFloat())
                if (scale != 1f) postScale(scale, scale)
            }
            // With no rotation and no scaling, the decoded bitmap itself is returned.
            if (rotation != 0 || scale != 1f)
                Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, m, true)
            else decoded
        }

    /**
     * Rotate a page image by [deg] (0/90/180/270, or a free small angle for skew).
     */
    fun rotate(b: Bitmap, deg: Int): Bitmap {
        // Returns the same instance, not a copy, for multiples of 360 (including 0).
        if (deg % 360 == 0) return b
        val m = Matrix().apply { postRotate(deg.toFloat()) }
        val rotated = Bitmap.createBitmap(b, 0, 0, b.width, b.height, m, true)
        // Right-angle turns leave no empty corners, so only free angles need the white backing.
        if (deg % 90 == 0) return rotated
        // Free-angle skew leaves transparent corners; flatten onto white so OCR keeps them.
        val out = Bitmap.createBitmap(rotated.width, rotated.height, Bitmap.Config.ARGB_8888)
        val c = Canvas(out)
        c.drawColor(Color.WHITE)
        c.drawBitmap(rotated, 0f, 0f, null)
        return out
    }

    /**
     * Rotation 0 is passed because callers hand over bitmaps that are already oriented.
     */
    private suspend fun recognize(b: Bitmap): Text = suspendCancellableCoroutine { cont ->
        recognizer.process(InputImage.fromBitmap(b, 0))
            .addOnSuccessListener { cont.resume(it) }
            .addOnFailureListener { cont.resumeWithException(it) }
    }

    private val qrScanner by lazy {
        com.google.mlkit.vision.barcode.BarcodeScanning.getClient(
            com.google.mlkit.vision.barcode.BarcodeScannerOptions.Builder()
                .setBarcodeFormats(com.google.mlkit.vision.barcode.common.Barcode.FORMAT_QR_CODE)
                .build()
        )
    }

    /** Raw QR payloads found in [b]; an empty list if scanning fails. */
    private suspend fun qrTexts(b: Bitmap): List<String> =
        suspendCancellableCoroutine { cont ->
            qrScanner.process(InputImage.fromBitmap(b, 0))
                .addOnSuccessListener { barcodes -> cont.resume(barcodes.mapNotNull { it.rawValue }) }
                .addOnFailureListener { cont.resume(emptyList()) }
        }

    /** Crop a fractional region of [src] (used to isolate the Aadhaar card's QR block). */
    private fun crop(src: Bitmap, x: Float, y: Float, w: Float, h: Float): Bitmap {
        val ix = (src.width * x).toInt()
        val iy = (src.height * y).toInt()
        // Clamping keeps the crop inside the bitmap when rounding overshoots: width 1000 with x
        // 0.45 and w 0.55 gives 450 + 550 = 1000 exactly.
        val iw = (src.width * w).toInt().coerceAtMost(src.width - ix)
        val ih = (src.height * h).toInt().coerceAtMost(src.height - iy)
        return Bitmap.createBitmap(src, ix, iy, iw, ih)
    }

    /**
     * Read an Aadhaar card's QR.  Tries the full page first, then crops of the
     * right and left parts of the page.
     * Returns null if no Aadhaar-format QR is found.
     */
    suspend fun readAadhaarQr(sources: Array<Bitmap>): AadhaarQr.Data? {
        // Sources are tried in order and the first parsable QR wins. The right crop starts at 0.45
        // and the left ends at 0.55, so the two overlap.
        for (src in sources) {
            // Try the whole page, then the side crops (each attempt is wrapped so one
            // failure can't sink the fallback).
            val candidates = listOf(
                src,                                   // whole page
                crop(src, 0.45f, 0.00f, 0.55f, 1.00f), // right part
                crop(src, 0.00f, 0.00f, 0.55f, 1.00f), // left part
            )
            for (c in candidates) {
                // A failure on one candidate yields no payloads, and the next candidate is still
                // tried.
                val raws = runCatching { qrTexts(c) }.getOrDefault(emptyList())
                for (raw in raws) {
                    val d = AadhaarQr.parse(raw)
                    if (d != null) return d
                }
            }
        }
        return null
    }

    // ── multi-orientation OCR ────────────────────────────────────────────────────

    /** OCR reading: ordered text, the image it was read from, and the raw ML Kit result. */
    class Scan(val text: String, val bitmap: Bitmap, val result: Text)

    private fun orderedText(t: Text): String {
        val blocks = t.textBlocks.filter { it.boundingBox != null }
        /**
         * Only when every block lacks a box does the unsorted ML Kit text come back.
         */
        if (blocks.isEmpty()) return t.text
        return blocks
            .sortedWith(compareBy({ it.boundingBox!!.top }, { it.boundingBox!!.left }))
            .joinToString("\n") { b -> b.lines.joinToString("\n") { it.text } }
    }

    /**
     * OCR the page at several orientations — 0° / 90° / 270° / 180°, then small skew
     * angles — and return the first reading [good] accepts, otherwise the best-scoring one.
     */
    suspend fun scan(source: Bitmap, good: (String) -> Boolean): Scan {
        var best: Scan? = null
        // Starts below zero so a first reading that scores 0 still becomes best.
        var bestScore = -1

        val coarse = listOf(0, 90, 270, 180)
        for (deg in coarse) {
            val b = rotate(source, deg)
            val r = recognize(b)
            val s = Scan(orderedText(r), b, r)
            if (good(s.text)) return s
            val sc = KycScan.ocrScore(s.text)
            if (sc > bestScore) { bestScore = sc; best = s }
        }
        // Fine skew around the best coarse orientation.
        val base = best!!
        // Skew is applied to the best coarse bitmap, which is already turned, so angles add up,
        // e.g. 90° then 8°.
        for (deg in listOf(-8, 8, -15, 15)) {
            val b = rotate(base.bitmap, deg)
            val r = recognize(b)
            val s = Scan(orderedText(r), b, r)
            if (good(s.text)) return s
            val sc = KycScan.ocrScore(s.text)
            // Strictly greater, so on a tie the earlier reading is kept.
            if (sc > bestScore) { bestScore = sc; best = s }
        }
        return best!!
    }

    // ── masking: Aadhaar & PAN ───────────────────────────────────────────────────

    private fun lines(scan: Scan): List<List<MaskPlan.Token>> =
        scan.result.textBlocks.flatMap { b ->
            b.lines.map { l ->
                l.elements.mapNotNull { e ->
                    e.boundingBox?.let { MaskPlan.Token(e.text, it) }
                }
            }
        }

    private fun paint(src: Bitmap, plan: MaskPlan.Plan): Masked {
        // Works on a mutable copy, so the scan's bitmap stays unmasked.
        val out = src.copy(Bitmap.Config.ARGB_8888, true)
        val c = Canvas(out)
        val p = Paint().apply { color = 0xFF111827.toInt() } // dark fill over the masked boxes
        for (r in plan.boxes) {
            val pad = MaskPlan.padFor(r)
            c.drawRect(
                (r.left - pad).toFloat(), (r.top - pad).toFloat(),
                (r.right + pad).toFloat(), (r.bottom + pad).toFloat(), p
            )
        }
        return Masked(out, plan.covered)
    }

    class Masked(val bitmap: Bitmap, val covered: Boolean)

    /** Mask the Aadhaar number on the scanned page. */
    @Throws(IOException::class)
    fun maskAadhaar(scan: Scan, number: String): Masked =
        paint(scan.bitmap, MaskPlan.aadhaar(lines(scan), number))

    /** Mask the PAN on the scanned page. */
    fun maskPan(scan: Scan, pan: String): Masked =
        paint(scan.bitmap, MaskPlan.pan(lines(scan), pan))

    /**
     * JPEG quality runs 0–100.
     */
    fun jpeg(b: Bitmap, quality: Int = 85): ByteArray =
        ByteArrayOutputStream().also { b.compress(Bitmap.CompressFormat.JPEG, quality, it) }.toByteArray()
}
