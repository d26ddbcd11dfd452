package `in`.galvivex.earn.ui.screens

/**
 * Scan states; a variable of this type holds exactly one of them.
 */
internal enum class St { EMPTY, SCANNING, DONE, UNCLEAR, ERROR }
