/*
 * Three fixed cases, REFER, LEARN and AFFILIATE, carrying no data or behaviour.
 */
package `in`.galvivex.earn.ui.screens

internal enum class Mock { REFER, LEARN, AFFILIATE }
