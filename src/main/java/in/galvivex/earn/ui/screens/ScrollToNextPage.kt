/*
 * Animates the pager forward by exactly one page from its current page, suspending while it
 * scrolls.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.pager.PagerState

internal suspend fun scrollToNextPage(pager: PagerState) {
    val nextPage = pager.currentPage + 1
    pager.animateScrollToPage(nextPage)
}
