/*
 * Lists five scan states: empty, scanning, done, unclear and error.
 */
package `in`.galvivex.earn.ui.screens

internal enum class ScanStatus { EMPTY, SCANNING, DONE, UNCLEAR, ERROR }
