/*
 * Submits the typed code together with the pending value for publisher verification.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.runtime.MutableState
import `in`.galvivex.earn.data.EarnApi
import `in`.galvivex.earn.data.VerifiedResponse
import `in`.galvivex.earn.data.VerifyRequest

/**
 * Pending must be set before this is called; a null value throws before any request is sent.
 */
internal suspend fun verifyPublisherCode(
    api: EarnApi,
    pending: MutableState<String?>,
    code: MutableState<String>,
): VerifiedResponse =
    api.publisherVerifyCode(VerifyRequest(pending.value!!, code.value))
