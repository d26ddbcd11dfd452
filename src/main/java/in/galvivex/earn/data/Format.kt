package `in`.galvivex.earn.data

import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * ENGLISH keeps month names and AM/PM fixed whatever the device locale.
 */
private val dateFmt = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH)
private val dateTimeFmt = DateTimeFormatter.ofPattern("dd MMM yyyy, hh:mm a", Locale.ENGLISH)
private val ist = ZoneId.of("Asia/Kolkata")

/** Format INR with Indian digit grouping, from integer paise. e.g. 12000 → "₹120". */
fun formatInr(paise: Int): String {
    val sign = if (paise < 0) "-" else ""
    // Widened to Long before abs, because abs(Int.MIN_VALUE) stays negative as an Int.
    val abs = kotlin.math.abs(paise.toLong())
    val rupees = abs / 100
    val rem = abs % 100
    val grouped = groupIndian(rupees)
    // Paise are zero-padded, so 105 gives "₹1.05"; whole rupees drop the decimals.
    return if (rem == 0L) "$sign₹$grouped" else "$sign₹$grouped.${rem.toString().padStart(2, '0')}"
}

/** Indian numbering: last 3 digits, then groups of 2. 1234567 → "12,34,567". */
private fun groupIndian(n: Long): String {
    val s = n.toString()
    if (s.length <= 3) return s
    val last3 = s.takeLast(3)
    val rest = s.dropLast(3)
    // Reversing first makes the leftover single digit land leftmost: rest "12345" becomes
    // "1,23,45".
    val grouped = rest.reversed().chunked(2).joinToString(",").reversed()
    return "$grouped,$last3"
}

/** Format an ISO-8601 timestamp as a short IST date; "—" if it can't be parsed. */
fun formatDate(iso: String?): String = runCatching {
    // A null or offset-less string throws here and yields "—".
    OffsetDateTime.parse(iso).atZoneSameInstant(ist).format(dateFmt)
}.getOrDefault("—")

/** Format an ISO-8601 timestamp as a date + time in IST; "—" if it can't be parsed. */
fun formatDateTime(iso: String?): String = runCatching {
    OffsetDateTime.parse(iso).atZoneSameInstant(ist).format(dateTimeFmt)
}.getOrDefault("—")

/** Turn an enum-ish value into a readable label: "DOCS_PENDING" → "Docs pending". */
fun prettyStatus(s: String): String =
    s.replace('_', ' ').lowercase().replaceFirstChar { it.uppercase() }
