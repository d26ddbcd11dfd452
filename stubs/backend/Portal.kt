// The stand-in backend's web portal: a plain page for each path the app opens in its WebView,
// signed in by the em_session cookie, and the download of the latest APK.
package stubs

import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

internal fun StubBackend.portalRoutes() {
    get("downloads/{file}", public = true) { call ->
        val v = state.appVersion
        if (v == null || !v.apkUrl.endsWith("/" + call.params[0])) throw HttpError(404, "Not found.")
        // A stand-in package: a zip like an APK, naming the version it stands for.
        val bytes = ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { zip ->
                zip.putNextEntry(ZipEntry("VERSION"))
                zip.write("${v.versionName} (${v.versionCode})".toByteArray())
                zip.closeEntry()
            }
        }.toByteArray()
        Reply(200, "application/vnd.android.package-archive", bytes)
    }

    get("(?!api/).*", public = true) { call ->
        val title = call.path.split('/').lastOrNull { it.isNotBlank() }?.replace('-', ' ')?.replaceFirstChar(Char::uppercase) ?: "Home"
        val body = call.account?.let { "<h1>$title</h1><p>Signed in as ${it.name} (${it.agentCode}).</p>" }
            ?: "<h1>Please sign in</h1><p>Open this page from the app.</p>"
        Reply(200, "text/html; charset=utf-8", "<html><head><title>$title | Acme Rewards</title></head><body>$body</body></html>".toByteArray())
    }
}
