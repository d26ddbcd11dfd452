package `in`.galvivex.earn

import android.content.Intent
import android.net.Uri
import org.junit.Test
import java.io.File

/**
 * The app's start (README): the stub backend and MainActivity under Robolectric, optionally opened
 * with `-Dlink=<deep link>` and signed in with `-Daccount=<seed account id>`. Prints the screen's
 * texts once it settles and writes target/start.png.
 */
class StartApp : AppTest() {
    @Test fun start() {
        val link = System.getProperty("link")?.takeIf { it.isNotBlank() }
        val intent = Intent(context, MainActivity::class.java)
        if (link != null) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link))
        launch(System.getProperty("account")?.takeIf { it.isNotBlank() }, intent)
        // Settles: the first frame, then whatever the screen loads from the backend.
        repeat(20) { compose.waitForIdle(); Thread.sleep(100) }
        println("---- screen ----")
        texts().forEach(::println)
        screenshot(File("target/start.png"))
        println("---- screenshot: target/start.png ----")
    }
}
