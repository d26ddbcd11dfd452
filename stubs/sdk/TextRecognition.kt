// Stand-in for ML Kit text recognition (see MlKit.kt): tesseract reads the image and its TSV
// output becomes blocks, lines and elements with their boxes.
package com.google.mlkit.vision.text

import android.graphics.Bitmap
import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.common.runTask
import java.io.File

class Text(val text: String, val textBlocks: List<TextBlock>) {
    /**
     * Blocks here have no text and lines no bounding box, while ML Kit gives both of them these.
     */
    class TextBlock(val boundingBox: Rect?, val lines: List<Line>)
    class Line(val text: String, val elements: List<Element>)
    class Element(val text: String, val boundingBox: Rect?)
}

class TextRecognizer internal constructor() {
    fun process(image: InputImage): Task<Text> = runTask { recognize(image.bitmap) }

    private fun recognize(bitmap: Bitmap): Text {
        val png = File.createTempFile("ocr", ".png")
        try {
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            val process = ProcessBuilder("tesseract", png.path, "stdout", "tsv").redirectErrorStream(false).start()
            val tsv = process.inputStream.bufferedReader().readText()
            process.waitFor()
            return parse(tsv)
        } finally {
            png.delete()
        }
    }

    /** TSV rows: level, page, block, paragraph, line, word, left, top, width, height, conf, text. */
    private fun parse(tsv: String): Text {
        class Word(val block: Int, val line: String, val text: String, val box: Rect)
        val words = tsv.lines().drop(1).mapNotNull { row ->
            val c = row.split('\t')
            if (c.size < 12 || c[0] != "5" || c[11].isBlank()) return@mapNotNull null
            val (l, t, w, h) = c.subList(6, 10).map { it.toInt() }
            Word(c[2].toInt(), "${c[2]}.${c[3]}.${c[4]}", c[11], Rect(l, t, l + w, t + h))
        }
        fun box(rects: List<Rect>) = Rect(rects.minOf { it.left }, rects.minOf { it.top }, rects.maxOf { it.right }, rects.maxOf { it.bottom })
        val blocks = words.groupBy { it.block }.values.map { inBlock ->
            val lines = inBlock.groupBy { it.line }.values.map { inLine ->
                Text.Line(inLine.joinToString(" ") { it.text }, inLine.map { Text.Element(it.text, it.box) })
            }
            Text.TextBlock(box(inBlock.map { it.box }), lines)
        }
        return Text(blocks.flatMap { it.lines }.joinToString("\n") { it.text }, blocks)
    }
}

object TextRecognition {
    /**
     * The options are ignored here, while in ML Kit they choose the script the recognizer reads.
     */
    @JvmStatic fun getClient(options: Any): TextRecognizer = TextRecognizer()
}
