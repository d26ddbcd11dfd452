package `in`.galvivex.earn.data

import android.graphics.Rect
import kotlin.math.max
import kotlin.math.min

/**
 * The redaction planner: decides which regions of a photographed page to
 * blank so that Aadhaar and PAN numbers read by OCR are hidden.
 */
object MaskPlan {

    /** Only the first two thirds of a 12-digit number are blanked. */
    private const val BLANKED = 2.0 / 3.0

    /** One OCR token: its text and its box. */
    class Token(val text: String, val box: Rect)

    /**
     * Boxes can be non-empty while covered is false.
     */
    class Plan(val boxes: List<Rect>, val covered: Boolean)

    /**
     * Turn a token stream into the regions to blank.
     *
     * Each line is scanned for the digit groupings an Aadhaar is printed in;
     * if none of them is trusted to cover the number, the matched `number`'s
     * first eight digits are searched for across the whole page.
     */
    fun aadhaar(lines: List<List<Token>>, number: String?): Plan {
        val boxes = mutableListOf<Rect>()
        var covered = false

        for (line in lines) {
            // Non-digit tokens become null but keep their place, so i + 1 is always the next token
            // on the line.
            val read = line.map { digitsOf(it.text) to it.box }
            var i = 0
            while (i < read.size) {
                val d1 = read[i].first
                if (d1 != null) {
                    if (d1.length == 12) {
                        // Blank the first eight digits, leave the last four.
                        boxes.add(leftPart(read[i].second, BLANKED))
                        covered = true
                    } else if (d1.length == 16) {
                        // Three quarters of 16 digits is the first 12; this case never sets
                        // covered.
                        boxes.add(leftPart(read[i].second, 0.75))
                    } else if (d1.length == 8 && read.getOrNull(i + 1)?.first?.length == 4) {
                        boxes.add(read[i].second)
                        covered = true
                        // The trailing 4-digit token is skipped and left visible.
                        i++
                    } else if (d1.length == 4 && read.getOrNull(i + 1)?.first?.length == 8) {
                        // A 4-digit group followed by an 8-digit run: blank the
                        // group and the first half of the run.
                        boxes.add(union(read[i].second, leftPart(read[i + 1].second, 0.5)))
                        covered = true
                        i++
                    } else if (d1.length == 4) {
                        // A run of 4-digit groups: blank all but the last group.
                        var j = i
                        while (j < read.size && read[j].first?.length == 4) j++
                        if (j - i >= 3) {
                            var band = read[i].second
                            for (k in i + 1 until j - 1) band = union(band, read[k].second)
                            boxes.add(band)
                            // Exactly three groups is the Aadhaar layout.
                            if (j - i == 3) covered = true
                            // Point at the last group so the i++ below lands just past the run.
                            i = j - 1
                        }
                    }
                }
                i++
            }
        }

        // Fall back to looking for the matched number's first eight digits
        // anywhere on the page, together or as two separate groups.
        if (number != null && Regex("""^\d{12}$""").matches(number) && !covered) {
            val a = number.substring(0, 4)
            val b = number.substring(4, 8)
            var foundFirst = false
            var foundSecond = false

            for (t in lines.flatten()) {
                val d = digitsOf(t.text) ?: continue
                if (d.startsWith(a + b)) {
                    // A 12-digit token gives 8/12, its left two thirds; the width is truncated, so
                    // 100px blanks 66px.
                    boxes.add(leftPart(t.box, min(1.0, 8.0 / d.length)))
                    foundFirst = true
                    foundSecond = true
                } else if (d == a) {
                    boxes.add(t.box)
                    foundFirst = true
                } else if (d == b) {
                    boxes.add(t.box)
                    foundSecond = true
                }
            }

            // Both groups must be seen, in one token or in separate ones.
            covered = foundFirst && foundSecond
        }

        return Plan(boxes, covered)
    }

    /**
     * The digits of a token, after dropping separators and mapping letters
     * OCR commonly confuses with digits; null unless the result is mostly
     * digits.
     */
    fun digitsOf(text: String): String? {
        val stripped = text.replace(Regex("""[\s.,:;'"`_\-–—]"""), "")
        if (stripped.isEmpty()) return null
        val s = stripped
            .replace(Regex("""[OoDQ]"""), "0")
            .replace(Regex("""[Il|i!]"""), "1")
            .replace(Regex("""[Zz]"""), "2")
            .replace(Regex("""[Ss]"""), "5")
            .replace("B", "8")
        // For "AB12" the repaired text is "A812": 3 digits is under 80% of 4 (3.2), so the token
        // is rejected.
        val digits = s.filter { it.isDigit() }
        // At least three digits, making up at least 80% of the token.
        if (digits.length < 3 || digits.length < s.length * 0.8) return null
        return digits
    }

    /** The left `fraction` of a box, measured from its left edge. */
    fun leftPart(b: Rect, fraction: Double) =
        Rect(b.left, b.top, b.left + ((b.right - b.left) * fraction).toInt(), b.bottom)
    private fun union(a: Rect, b: Rect) =
        Rect(min(a.left, b.left), min(a.top, b.top), max(a.right, b.right), max(a.bottom, b.bottom))

    /**
     * Blank the left 60% of each token that reads as a PAN. `pan` is the
     * server's match: with it, only tokens that read as that PAN are blanked.
     */
    fun pan(lines: List<List<Token>>, pan: String?): Plan {
        val boxes =
            lines.flatten()
                .filter { tk ->
                    val got = KycScan.repairPan(tk.text)
                    // With pan null, every token repairPan accepts is blanked and makes covered
                    // true.
                    got != null && (pan == null || got == pan)
                }
                .map { leftPart(it.box, 0.6) }
        return Plan(boxes, boxes.isNotEmpty())
    }

    /** 30% of a box's height, 2px at the smallest. */
    fun padFor(b: Rect) = max(2, ((b.bottom - b.top) * 0.3).toInt())

}
