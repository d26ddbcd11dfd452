package `in`.galvivex.earn.ui

import `in`.galvivex.earn.data.EarnApi
import `in`.galvivex.earn.data.OkResponse
import okhttp3.MultipartBody

/** What the signed-in registration form sends. */
internal object RegisterAction {
    /** The agent application of a signed-in account, with the form's [parts]. */
    class Call(private val api: EarnApi, private val parts: List<MultipartBody.Part>) : suspend () -> OkResponse {
        override suspend fun invoke(): OkResponse = submitAgentApplication(api, parts)
    }
}
