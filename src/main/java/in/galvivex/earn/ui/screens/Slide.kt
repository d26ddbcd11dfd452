/*
 * Carries a slide's tag, title, green and text strings, plus its Mock.
 */
package `in`.galvivex.earn.ui.screens

internal class Slide(val tag: String, val title: String, val green: String, val text: String, val mock: Mock)
