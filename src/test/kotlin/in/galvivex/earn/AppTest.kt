package `in`.galvivex.earn

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import `in`.galvivex.earn.data.Session
import `in`.galvivex.earn.ui.ScreenCache
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import stubs.StubBackend
import java.io.File

/** One stub backend per test sandbox; the app is pointed at it through `earn.url`. */
object Backend {
    val stub: StubBackend by lazy {
        StubBackend.start().also {
            System.setProperty("earn.url", it.url)
            System.setProperty("ads.config.url", it.url + "/api/advertisements/config")
        }
    }
}

/**
 * Drives the real MainActivity against the stub backend: each test starts from the seed, signed
 * out, with the app's caches empty.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class AppTest {
    @get:Rule val compose = createEmptyComposeRule()
    val backend get() = Backend.stub
    val context: Context get() = ApplicationProvider.getApplicationContext()
    lateinit var scenario: ActivityScenario<MainActivity>

    @Before fun freshStart() {
        backend.reset()
        ScreenCache.clear()
        runBlocking { Session(context).clear() }
    }

    @After fun closeApp() {
        if (::scenario.isInitialized) scenario.close()
    }

    /** Starts the app, signed in as the seed account [accountId] when given. */
    fun launch(accountId: String? = null, intent: Intent = Intent(context, MainActivity::class.java)) {
        if (accountId != null) {
            val token = backend.edit { signIn(account(accountId)!!) }
            runBlocking { Session(context).save(token) }
        }
        scenario = ActivityScenario.launch(intent)
    }

    fun waitFor(text: String, timeoutMs: Long = 30_000) = try {
        compose.waitUntil(timeoutMs) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: ComposeTimeoutException) {
        throw AssertionError("\"$text\" never showed; the screen shows ${texts()}", e)
    }

    fun click(text: String, exact: Boolean = true) {
        waitFor(text)
        val node = compose.onAllNodes(hasText(text, substring = !exact) and hasClickAction()).onFirst()
        // Reaches a node below the fold; nodes outside a scrolling container stay where they are.
        runCatching { node.performScrollTo() }
        node.performSemanticsAction(SemanticsActions.OnClick)
    }

    /** Types [text] into the [index]th text field on screen. */
    fun fill(index: Int, text: String) {
        compose.waitUntil(30_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size > index }
        compose.onAllNodes(hasSetTextAction())[index].performTextReplacement(text)
    }

    /** The code or link token of the last SMS or email the backend sent to [to]. */
    fun lastCode(to: String) = backend.outbox.last { it.to == to }.code

    /** Every text on screen, fields included, in layout order. */
    fun texts(): List<String> = compose.onAllNodes(hasText("", substring = true), useUnmergedTree = true)
        .fetchSemanticsNodes().flatMap { node ->
            (node.config.getOrNull(SemanticsProperties.Text).orEmpty() + listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)))
                .map { it.text }
        }.filter { it.isNotBlank() }

    fun screenshot(file: File) {
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            file.parentFile?.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
