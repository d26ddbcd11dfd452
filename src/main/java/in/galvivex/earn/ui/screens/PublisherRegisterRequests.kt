package `in`.galvivex.earn.ui.screens

import androidx.compose.runtime.MutableState

import `in`.galvivex.earn.data.EarnApi
import `in`.galvivex.earn.data.PendingResponse
import `in`.galvivex.earn.data.PublisherStartRequest

/** Starts publisher access for an email/mobile pair and returns the pending flow. */
suspend fun requestPublisherStart(
    api: EarnApi,
    emailState: MutableState<String>,
    mobileState: MutableState<String>,
): PendingResponse =
    api.publisherStart(
        PublisherStartRequest(
            email = emailState.value.trim(),
            mobile = mobileState.value.trim(),
        ),
    )
