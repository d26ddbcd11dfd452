/*
 * Two app modes; AppCtx defaults currentMode to ZERO_INVESTMENT and changes it through setMode.
 */
package `in`.galvivex.earn.ui

enum class AppMode { ZERO_INVESTMENT, DIGITAL_SKILLS }
