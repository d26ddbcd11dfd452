package `in`.galvivex.earn.data

import java.io.ByteArrayInputStream
import java.io.Serializable
import java.math.BigInteger
import java.time.LocalDate
import java.util.Locale
import java.util.zip.GZIPInputStream

/**
 * Client-side parser for the Aadhaar QR payload.
 *
 * Two formats:
 *
 *   A) "Secure QR": a long decimal digit string encoding a gzip stream. After
 *      gunzip, fields are separated by 0xFF, optionally led by a version field
 *      such as "V2".
 *
 *   B) Legacy UIDAI XML: `<PrintLetterBarcodeData .../>` (or QPDA/QPDB/QDA/QDB)
 *      with uid/name/gender/... attributes.
 */
object AadhaarQr {

    /**
     * The structured, validated fields extracted from an Aadhaar QR payload.
     */
    data class Data(
        /** Which format was detected (informational). */
        val kind: String, // "secure" | "xml"
        /** Full name. Required (a parse without a name is rejected). */
        val name: String,
        /** Date of birth in ISO `YYYY-MM-DD`, or null. */
        val dob: String?,
        /** 4-digit year of birth, or null. */
        val yearOfBirth: String?,
        /** `"Male" | "Female" | "Other"`, or null. */
        val gender: String?,
        /** Four UID digits (last four of the XML uid, leading four of the secure-QR reference id), or null. */
        val last4: String?,
        /** Care-of label as printed (e.g. `S/O: ...`), or null. */
        val careOf: String?,
        /** Composed address (<=255 chars), or null. */
        val address: String?,
        /** District, or null. */
        val city: String?,
        /** State, or null. */
        val state: String?,
        /** 6-digit pincode, or null. */
        val pincode: String?,
    ) : Serializable

    // --- small helpers -------------------------------------------------------------

    private fun tidy(s: String?): String? {
        if (s == null) return null
        val collapsed = s
            .replace(Regex("[\\u0000-\\u001f\\u007f]"), " ")
            .replace(Regex("\\s+"), " ")
            .trim()
        return collapsed.ifEmpty { null }
    }

    /**
     * Accepts DD-MM-YYYY / DD/MM/YYYY / DD.MM.YYYY or YYYY-MM-DD (any of `-/.`).
     * Returns null for invalid dates or years before 1900.
     */
    private fun isoDob(raw: String?): String? {
        if (raw == null) return null
        val s = raw.trim()
        val dmy = Regex("^(\\d{1,2})[-/.](\\d{1,2})[-/.](\\d{4})$").find(s)
        val triple: Triple<String, String, String>
        if (dmy != null) {
            triple = Triple(dmy.groupValues[3], dmy.groupValues[2], dmy.groupValues[1])
        } else {
            val ymd = Regex("^(\\d{4})[-/.](\\d{1,2})[-/.](\\d{1,2})$").find(s) ?: return null
            triple = Triple(ymd.groupValues[1], ymd.groupValues[2], ymd.groupValues[3])
        }
        val (y, mo, d) = triple
        return try {
            val date = LocalDate.of(y.toInt(), mo.toInt(), d.toInt())
            // LocalDate.of throws for impossible dates such as 31-02-1990, which the catch turns
            // into null. Example: "5/3/1990" gives "1990-03-05".
            if (date.year < 1900) null else date.toString()
        } catch (e: Throwable) {
            null
        }
    }

    private fun genderOf(raw: String?): String? {
        // Locale.ROOT keeps uppercasing independent of the device locale.
        val g = raw?.trim()?.uppercase(Locale.ROOT) ?: return null
        return when (g) {
            "M", "MALE" -> "Male"
            "F", "FEMALE" -> "Female"
            "O", "T", "OTHER", "TRANSGENDER" -> "Other"
            else -> null
        }
    }

    /** Join non-empty, de-duplicated address parts under the length cap. */
    private fun composeAddress(parts: List<String?>): String? {
        val seen = LinkedHashSet<String>()
        val out = ArrayList<String>()
        for (p in parts) {
            val part = tidy(p) ?: continue
            // The dedup key keeps only ASCII letters and digits, so "Main Rd." and "main rd"
            // collide. A part with no such characters, for example one written entirely in another
            // script, is dropped.
            val key = part.lowercase(Locale.ROOT).replace(Regex("[^a-z0-9]"), "")
            if (key.isEmpty()) continue
            if (!seen.add(key)) continue
            out += part
        }
        // The cap applies after joining, so the last kept part may be cut mid-word.
        val joined = out.joinToString(", ").take(255)
        return joined.ifEmpty { null }
    }

    /** Accept a care-of value as printed ("S/O: X", "D/O: X", "W/O: X"/"C/O: X"). */
    private fun careOfLabel(co: String?): String? {
        val v = tidy(co) ?: return null
        // Normalise a leading relation prefix to "X/O: "; otherwise label the whole value "C/O: ".
        val coWithRest = Regex("^([SDWC])\\s*/\\s*O\\s*:?\\s*", RegexOption.IGNORE_CASE).find(v)
        val prefix: String
        val rest: String
        if (coWithRest != null) {
            prefix = coWithRest.groupValues[1].uppercase(Locale.ROOT)
            // Example: "s / o ram" becomes "S/O: ram". A value without the prefix becomes "C/O:
            // <value>".
            rest = v.substring(coWithRest.range.last + 1)
        } else {
            prefix = "C"
            rest = v
        }
        return "$prefix/O: $rest"
    }

    // --- Format A: "Secure QR" ----------------------------------------------------

    /** Decimal digit string -> minimal big-endian byte array. */
    fun decimalToBytes(dec: String): ByteArray {
        // Throws NumberFormatException on non-digit input. Example: "255" gives [0x00, 0xFF] from
        // toByteArray, returned as [0xFF]; "256" gives [0x01, 0x00] unchanged.
        val bigInt = BigInteger(dec)
        val raw = bigInt.toByteArray() // big-endian, two's-complement
        // Drop the leading 0x00 sign byte that toByteArray adds when the high bit is set.
        return if (raw.size > 1 && raw[0] == 0.toByte()) raw.copyOfRange(1, raw.size) else raw
    }

    private fun parseSecure(raw: String): Data? {
        // Only all-digit strings of at least 200 digits are tried as Secure QR.
        if (!Regex("^\\d{200,}$").matches(raw)) return null
        val payload = try {
            // Any gzip or stream failure, including a bad header or truncated data, yields null
            // instead of throwing.
            GZIPInputStream(ByteArrayInputStream(decimalToBytes(raw))).use { it.readBytes() }
        } catch (e: Throwable) {
            return null
        }

        // Split on 0xFF into fields (binary-safe byte scan, then decode each run).
        // At most 20 fields are kept.
        val fields = ArrayList<String>()
        var start = 0
        for (i in payload.indices) {
            // The cap is checked before each byte, so no more than 20 fields are collected; later
            // fields resolve to null through getOrNull.
            if (fields.size >= 20) break
            if (payload[i] == 0xFF.toByte()) {
                // ISO-8859-1 maps every byte to exactly one char, so decoding never fails and each
                // byte value survives as a char. A run becomes a field only when a 0xFF ends it,
                // so bytes after the last 0xFF are never kept.
                fields += String(payload, start, i - start, Charsets.ISO_8859_1)
                start = i + 1
            }
        }

        // A leading version field ("V2", ...) shifts all other fields by one.
        val versioned = Regex("^V\\d+$").matches(fields.getOrNull(0).orEmpty())
        val off = if (versioned) 1 else 0

        // Relative index rel reads fields[off + rel]; with a "V2" lead, f(2) is fields[3].
        fun f(rel: Int): String? = tidy(fields.getOrNull(off + rel))

        val refuid = f(1) ?: ""
        val name = f(2) ?: return null
        // The reference id must start with four digits, because last4 takes its first four
        // characters; an empty or missing id rejects the payload here.
        if (!Regex("^\\d{4}").containsMatchIn(refuid)) return null

        val dob = isoDob(f(3))
        val careOf = careOfLabel(f(5))
        val district = f(6)
        // Field 10 is used as the pincode when it is exactly six digits.
        val rel10 = f(10)
        val pincodeFromRel = if (rel10 != null && Regex("^\\d{6}$").matches(rel10)) rel10 else null
        // Year of birth: prefer the parsed dob year, fall back to a 4-digit year
        // found in the raw dob field.
        val yob: String? = when {
            // dob is ISO here, so its first four characters are the year.
            dob != null -> dob.substring(0, 4)
            else -> f(3)?.let { Regex("\\b(19|20)\\d{2}\\b").find(it)?.value }
        }

        return Data(
            kind = "secure",
            name = name,
            dob = dob,
            yearOfBirth = yob,
            gender = genderOf(f(4)),
            last4 = refuid.substring(0, 4),
            careOf = careOf,
            address = composeAddress(listOf(careOf, f(8), f(13), f(7), f(9), f(15), f(11), f(14), district)),
            city = district,
            state = f(12),
            pincode = pincodeFromRel,
        )
    }

    // --- Format B: legacy UIDAI XML -------------------------------------------------

    private fun parseXml(raw: String): Data? {
        val tagMatch = Regex(
            "<\\s*(PrintLetterBarcodeData|QPDA|QPDB|QDA|QDB)\\b([^>]*)/?>",
            RegexOption.IGNORE_CASE,
        ).find(raw) ?: return null
        val body = tagMatch.groupValues[2]

        val a = LinkedHashMap<String, String>()
        for (mm in Regex("([A-Za-z_]+)\\s*=\\s*\"([^\"]*)\"").findAll(body)) {
            // Attribute names are lowercased, and a repeated attribute overwrites the earlier
            // value.
            a[mm.groupValues[1].lowercase(Locale.ROOT)] = mm.groupValues[2]
                .replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&")
        }

        fun g(vararg keys: String): String? {
            for (k in keys) {
                val v = a[k]
                // The first key that is present wins even if its value tidies to null; later
                // aliases are not tried.
                if (v != null) return tidy(v)
            }
            return null
        }

        val name = g("name", "n") ?: return null

        val uid = (g("uid", "u") ?: "").filter { it.isDigit() }
        // Non-digits are stripped first, so a masked uid such as "xxxx-xxxx-1234" gives "1234".
        val last4 = if (uid.length < 4) null else uid.takeLast(4)

        val dob = isoDob(g("dob", "d"))
        val careOf = careOfLabel(g("co"))
        val yob = dob?.substring(0, 4)
            ?: g("yob", "y")?.takeIf { Regex("^\\d{4}$").matches(it) }

        return Data(
            kind = "xml",
            name = name,
            dob = dob,
            yearOfBirth = yob,
            gender = genderOf(g("gender", "g")),
            last4 = last4,
            careOf = careOf,
            address = composeAddress(
                listOf(
                    careOf,
                    g("house"),
                    g("street"),
                    g("lm"),
                    g("loc"),
                    g("vtc"),
                    g("po"),
                    g("subdist"),
                    g("dist"),
                ),
            ) ?: g("a"),
            city = g("dist"),
            state = g("state"),
            pincode = g("pc")?.takeIf { Regex("^\\d{6}$").matches(it) },
        )
    }

    // --- entry point -------------------------------------------------------------

    /**
     * Parse an Aadhaar QR payload (decoded string from the camera barcode). Payloads
     * starting with `<` are treated as UIDAI XML, everything else as a Secure QR
     * decimal string. Returns null when the payload can't be parsed or lacks a name.
     */
    fun parse(raw: String?): Data? {
        val trimmed = raw?.trim() ?: ""
        if (trimmed.isEmpty()) return null
        // The leading "<" alone chooses the XML path.
        return if (trimmed.startsWith("<")) parseXml(trimmed) else parseSecure(trimmed)
    }
}
