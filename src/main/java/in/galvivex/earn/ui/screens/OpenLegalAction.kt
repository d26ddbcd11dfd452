package `in`.galvivex.earn.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Handler that runs [openLegal] for the given document key.
 */
internal class OpenLegalAction(
    private val legalState: MutableState<String?>,
) : (String) -> Unit {
    /**
     * The document key is passed to openLegal unchanged.
     */
    override fun invoke(key: String) {
        openLegal(legalState, key)
    }
}
