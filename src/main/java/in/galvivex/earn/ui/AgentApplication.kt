/*
 * Suspends while EarnApi.agentApplication sends the given multipart parts, returning its
 * OkResponse unchanged.
 */
package `in`.galvivex.earn.ui

import `in`.galvivex.earn.data.EarnApi
import `in`.galvivex.earn.data.OkResponse

import okhttp3.MultipartBody

internal suspend fun submitAgentApplication(api: EarnApi, parts: List<MultipartBody.Part>): OkResponse =
    api.agentApplication(parts)
