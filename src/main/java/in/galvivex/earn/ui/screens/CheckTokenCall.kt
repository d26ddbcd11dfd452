/*
 * Packs a check of a token for a given purpose into a suspend function that returns the token's
 * details.
 */
package `in`.galvivex.earn.ui.screens

import `in`.galvivex.earn.data.EarnApi
import `in`.galvivex.earn.data.TokenInfo

internal class CheckTokenCall(
    val api: EarnApi,
    val token: String,
    val purpose: String
) : suspend () -> TokenInfo {
    override suspend fun invoke(): TokenInfo = api.checkToken(token, purpose)
}
