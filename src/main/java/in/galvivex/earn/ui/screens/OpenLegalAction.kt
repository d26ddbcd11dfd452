package `in`.galvivex.earn.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Handler that runs [openLegal] for the given document key.
 */
internal class OpenLegalAction(
    private val legalState: MutableState<String?>,
) : (String) -> Unit {
    /**
     * p1 is the document key, passed to openLegal unchanged.
     */
    override fun invoke(p1: String) {
        openLegal(legalState, p1)
    }
}
