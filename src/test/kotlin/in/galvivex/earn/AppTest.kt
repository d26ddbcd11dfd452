package `in`.galvivex.earn

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.Toast
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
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
 * Robolectric's toast, made on any thread. On a device the app's coroutines resume on the main
 * thread; the test's dispatcher resumes them on the thread of the answer that wakes them, so a
 * toast shown after an answer is made on that thread.
 */
@Implements(Toast::class)
class AnyThreadToast : ShadowToast() {
    @Implementation protected fun __constructor__(context: Context, looper: Looper?) {}
}

/**
 * Drives the real MainActivity against the stub backend: each test starts from the seed, signed
 * out, with the app's caches empty.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [AnyThreadToast::class])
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
        scenario = held { ActivityScenario.launch(intent) }
    }

    /** Starts the app signed in as [accountId] on the link to [path], as a tapped link would. */
    fun open(accountId: String, path: String) =
        launch(accountId, Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://app.example/$path"), context, MainActivity::class.java))

    fun waitFor(text: String, timeoutMs: Long = 30_000): Unit {
        var polls = 0
        until(timeoutMs, "\"$text\" never showed") { shows(text) || (polls++ % 50 == 10 && scrollTo(text)) }
    }

    /**
     * Waits for [condition], moving the clock a frame at a time: a spinner that runs while a
     * request is out must not keep the wait from seeing the answer.
     */
    fun until(timeoutMs: Long = 30_000, what: String = "condition never held", condition: () -> Boolean) {
        compose.mainClock.autoAdvance = false
        try {
            // A write from another thread (an answer resumes there) reaches the composition the
            // way the main looper would send it on a device.
            compose.waitUntil(timeoutMs) { answered(); Snapshot.sendApplyNotifications(); compose.mainClock.advanceTimeByFrame(); condition() }
        } catch (e: ComposeTimeoutException) {
            throw AssertionError("$what; the screen shows ${texts()}", e)
        } finally {
            compose.mainClock.autoAdvance = true
        }
    }

    /**
     * Gives a request that the last action started time to answer before the next wait. The clock
     * is held meanwhile, so that the answer's thread doesn't run the frames that draw it.
     */
    private fun settle() = held { Thread.sleep(200); answered() }

    /**
     * Waits (5 s at most) while one of the app's calls to the backend is out. OkHttp names the
     * thread of a call after its host, and the app's coroutine resumes on that thread with the
     * answer: a frame run meanwhile would race the composition against it.
     */
    private fun answered() {
        val root = generateSequence(Thread.currentThread().threadGroup) { it.parent }.last()
        val end = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < end) {
            val threads = arrayOfNulls<Thread>(root.activeCount() + 16).also { root.enumerate(it) }
            if (threads.none { it?.name?.startsWith("OkHttp ${backend.url}") == true }) return
            Thread.sleep(2)
        }
    }

    fun shows(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /** Scrolls the lazy lists on screen row by row until one shows [text]; false when none has it. */
    private fun scrollTo(text: String): Boolean {
        val lists = compose.onAllNodes(hasScrollToIndexAction())
        return (0 until lists.fetchSemanticsNodes().size).any { i ->
            (0 until 40).any { row -> runCatching { lists[i].performScrollToIndex(row) }.isSuccess && shows(text) }
        }
    }

    /**
     * Runs [block] with the clock held: a spinner on screen can't keep it from idling, and frames
     * wait for this thread to run them.
     */
    private fun <T> held(block: () -> T): T {
        compose.mainClock.autoAdvance = false
        try { return block() } finally { compose.mainClock.autoAdvance = true }
    }

    fun click(text: String, exact: Boolean = true) {
        waitFor(text)
        // While a dialog is open a finger reaches only its controls, not the page below it.
        fun reachable() = if (compose.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty()) hasClickAction()
            else hasClickAction() and hasAnyAncestor(isDialog())
        // The text may show first outside the control, as a heading or on the screen being left.
        until(what = "no control shows \"$text\"") { compose.onAllNodes(hasText(text, substring = !exact) and reachable()).fetchSemanticsNodes().isNotEmpty() }
        val tappable = held { reachable() }
        // A control labelled exactly [text] wins over a row that merely contains it.
        val only = SemanticsMatcher("is labelled \"$text\"") { it.config.getOrNull(SemanticsProperties.Text)?.map { t -> t.text } == listOf(text) }
        val labelled = compose.onAllNodes(only and tappable)
        val node = if (exact && held { labelled.fetchSemanticsNodes().isNotEmpty() }) labelled.onFirst()
        else compose.onAllNodes(hasText(text, substring = !exact) and tappable).onFirst()
        // Reaches a node below the fold; nodes outside a scrolling container stay where they are.
        quiet()
        runCatching { node.performScrollTo() }
        // A control that the last fill enables is tapped once it shows enabled.
        runCatching { until(5_000) { runCatching { node.fetchSemanticsNode().config.getOrNull(SemanticsProperties.Disabled) == null }.getOrDefault(false) } }
        held {
            // What the last steps changed (a field just filled enables its button) is drawn first.
            Snapshot.sendApplyNotifications()
            compose.mainClock.advanceTimeByFrame()
            node.performSemanticsAction(SemanticsActions.OnClick)
            // A tap changes state outside any composition; tell the composition about it now.
            Snapshot.sendApplyNotifications()
            compose.mainClock.advanceTimeByFrame()
        }
        settle()
    }

    /** Waits a while for the spinners on screen to stop: the screen can't idle while one runs. */
    private fun quiet() = runCatching {
        until(10_000) { compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.ProgressBarRangeInfo, ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty() }
    }

    /** Types [text] into the [index]th text field on screen. */
    fun fill(index: Int, text: String) {
        until { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size > index }
        quiet()
        compose.onAllNodes(hasSetTextAction())[index].performTextReplacement(text)
        Snapshot.sendApplyNotifications()
        settle()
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
