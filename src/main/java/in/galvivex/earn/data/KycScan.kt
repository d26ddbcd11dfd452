package `in`.galvivex.earn.data

/** What OCR of a KYC document is judged by: how much of it reads as the card, and PAN repair. */
object KycScan {
    private val PAN = Regex("^[A-Z]{5}[0-9]{4}[A-Z]$")
    private val AADHAAR = Regex("""\b\d{4} ?\d{4} ?\d{4}\b""")
    private val WORDS = listOf("GOVERNMENT", "INDIA", "INCOME", "TAX", "PERMANENT", "ACCOUNT", "DOB", "BIRTH", "MALE", "FEMALE", "AADHAAR", "FATHER")

    /**
     * How well a reading looks like a KYC card: 20 for an Aadhaar number or a PAN, 5 for each
     * card word, and 1 for each word of three or more letters or digits.
     */
    fun ocrScore(text: String): Int {
        val upper = text.uppercase()
        val tokens = upper.split(Regex("\\s+"))
        return (if (AADHAAR.containsMatchIn(text)) 20 else 0) +
            (if (tokens.any { repairPan(it) != null }) 20 else 0) +
            WORDS.count { it in upper } * 5 +
            tokens.count { t -> t.count { it.isLetterOrDigit() } >= 3 }
    }

    /**
     * A token as a PAN (five letters, four digits, a letter), after undoing the letter/digit
     * mix-ups OCR makes in each part; null when it can't be one.
     */
    fun repairPan(text: String): String? {
        val s = text.uppercase().filter { it.isLetterOrDigit() }
        if (s.length != 10) return null
        val toLetter = mapOf('0' to 'O', '1' to 'I', '2' to 'Z', '5' to 'S', '8' to 'B', '6' to 'G')
        val toDigit = mapOf('O' to '0', 'D' to '0', 'Q' to '0', 'I' to '1', 'L' to '1', 'Z' to '2', 'S' to '5', 'B' to '8', 'G' to '6')
        val fixed = s.mapIndexed { i, c -> if (i in 5..8) toDigit[c] ?: c else toLetter[c] ?: c }.joinToString("")
        return fixed.takeIf { PAN.matches(it) }
    }
}
