package `in`.galvivex.earn.data

import `in`.galvivex.earn.BuildConfig
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.io.IOException

val json = Json { ignoreUnknownKeys = true }

/** The portal and API host: the `earn.url` system property, else [BuildConfig.EARN_URL]. */
fun earnUrl(): String = System.getProperty("earn.url") ?: BuildConfig.EARN_URL

/** The one EarnApi client; [token] is read on every request and sent as a Bearer header. */
fun createApi(token: () -> String?): EarnApi {
    val client = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val request = chain.request().newBuilder()
            token()?.let { request.header("Authorization", "Bearer $it") }
            chain.proceed(request.build())
        }
        .build()
    return Retrofit.Builder()
        .baseUrl(earnUrl() + "/")
        .client(client)
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(EarnApi::class.java)
}

/**
 * Runs one API call. A 401 becomes [SessionExpired]; another error status becomes [ApiError]
 * with the server's message from the [ErrorBody].
 */
suspend fun <T> apiCall(block: suspend () -> T): Result<T> = try {
    Result.success(block())
} catch (e: HttpException) {
    if (e.code() == 401) Result.failure(SessionExpired())
    else {
        val body = runCatching { json.decodeFromString<ErrorBody>(e.response()!!.errorBody()!!.string()) }.getOrNull()
        Result.failure(ApiError(body?.error ?: "Request failed (${e.code()}).", body?.code, e.code()))
    }
} catch (e: CancellationException) {
    throw e
} catch (e: IOException) {
    Result.failure(ApiError("Could not reach the server. Please check your connection."))
} catch (e: Exception) {
    Result.failure(e)
}
