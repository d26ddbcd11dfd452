// Stand-in for the Earn GALVIVEX backend (the portal's mobile API), which can't be had here.
// A small HTTP server on 127.0.0.1 with in-memory state seeded from stubs/seed.json. It answers
// the paths that EarnApi calls, the ads config and the portal pages, and does the work itself:
// accounts and their tokens, OTP and email codes (kept in [outbox] and printed, as the SMS or
// email would carry them), campaigns, leads, wallet, team, support chat and tickets.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

val stubJson = Json { ignoreUnknownKeys = true; encodeDefaults = true; explicitNulls = false }

/** A refusal the API reports as `{"error": message, "code": code}` with [status]. */
class HttpError(val status: Int, message: String, val code: String? = null) : Exception(message)

/** An SMS or email the backend "sent": [code] is the one-time code or link token it carries. */
data class Message(val to: String, val channel: String, val text: String, val code: String)

class Reply(val status: Int, val type: String, val bytes: ByteArray)

inline fun <reified T> ok(value: T) = Reply(200, "application/json", stubJson.encodeToString(value).toByteArray())

class Call(
    val path: String,
    val query: Map<String, String>,
    val contentType: String?,
    val body: ByteArray,
    val params: List<String>,
    val account: Account?,
) {
    val me: Account get() = account ?: throw HttpError(401, "Please sign in again.")
    fun text() = String(body, Charsets.UTF_8)
    inline fun <reified T> read(): T = try {
        stubJson.decodeFromString(text())
    } catch (e: SerializationException) {
        throw HttpError(400, "Some details are missing.")
    } catch (e: IllegalArgumentException) {
        throw HttpError(400, "Some details are missing.")
    }

    /** The parts of a multipart/form-data body: text fields as strings, files as their bytes. */
    fun parts(): Map<String, ByteArray> {
        val boundary = contentType?.substringAfter("boundary=", "")?.trim('"')
        if (boundary.isNullOrEmpty()) throw HttpError(400, "Expected a form upload.")
        val raw = String(body, Charsets.ISO_8859_1)
        return raw.split("--$boundary").mapNotNull { chunk ->
            val head = chunk.substringBefore("\r\n\r\n", "")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
            name to chunk.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }.toMap()
    }
}

private class Route(val method: String, val regex: Regex, val public: Boolean, val handler: (Call) -> Reply)

class StubBackend private constructor(private val seedText: String, port: Int) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val routes = mutableListOf<Route>()
    private val lock = Any()

    /** Every SMS and email sent, oldest first. */
    val outbox = CopyOnWriteArrayList<Message>()
    var state = State(stubJson.decodeFromString<Seed>(seedText))
        private set
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        authRoutes()
        campaignRoutes()
        moneyRoutes()
        supportRoutes()
        accountRoutes()
        portalRoutes()
        server.createContext("/") { handle(it) }
        server.executor = Executors.newFixedThreadPool(4)
    }

    /** Back to the seed: every account, token, code and message made since is gone. */
    fun reset() = synchronized(lock) {
        state = State(stubJson.decodeFromString<Seed>(seedText))
        outbox.clear()
    }

    /** Runs [block] on the state under the server's lock, as a request would. */
    fun <T> edit(block: State.() -> T): T = synchronized(lock) { state.block() }

    internal fun send(to: String, channel: String, text: String, code: String) {
        outbox += Message(to, channel, text, code)
        println("[stub $channel to $to] $text")
    }

    fun get(pattern: String, public: Boolean = false, handler: (Call) -> Reply) = route("GET", pattern, public, handler)
    fun post(pattern: String, public: Boolean = false, handler: (Call) -> Reply) = route("POST", pattern, public, handler)

    private fun route(method: String, pattern: String, public: Boolean, handler: (Call) -> Reply) {
        routes += Route(method, Regex(pattern.replace(Regex("\\{\\w+}"), "([^/]+)")), public, handler)
    }

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val path = ex.requestURI.rawPath.trimStart('/')
            val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }
            val body = ex.requestBody.readBytes()
            synchronized(lock) {
                val match = routes.firstNotNullOfOrNull { r ->
                    if (r.method != ex.requestMethod) null else r.regex.matchEntire(path)?.let { r to it }
                } ?: throw HttpError(404, "Not found.")
                val (route, m) = match
                val bearer = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
                val cookie = ex.requestHeaders.getFirst("Cookie")?.split(';')?.map { it.trim() }
                    ?.firstOrNull { it.startsWith("em_session=") }?.removePrefix("em_session=")
                val account = state.accountFor(bearer ?: cookie)
                if (!route.public && account == null) throw HttpError(401, "Please sign in again.")
                route.handler(Call(path, query, ex.requestHeaders.getFirst("Content-Type"), body, m.groupValues.drop(1), account))
            }
        } catch (e: HttpError) {
            Reply(e.status, "application/json", stubJson.encodeToString(buildJsonObject {
                put("error", e.message)
                e.code?.let { put("code", it) }
            }).toByteArray())
        } catch (e: Exception) {
            e.printStackTrace()
            Reply(500, "application/json", """{"error":"Something went wrong."}""".toByteArray())
        }
        ex.responseHeaders.add("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.status, if (reply.bytes.isEmpty()) -1 else reply.bytes.size.toLong())
        ex.responseBody.use { it.write(reply.bytes) }
    }

    companion object {
        /** Starts a backend on [port] (0: any free port) from stubs/seed.json. */
        fun start(port: Int = 0, seed: File = File("stubs/seed.json")): StubBackend =
            StubBackend(seed.readText(), port).also { it.server.start() }
    }
}

/** Reads a JSON object field the app sends, for bodies that have no request class. */
fun JsonObject.str(key: String): String? = (this[key] as? kotlinx.serialization.json.JsonPrimitive)?.takeIf { it.isString }?.content
