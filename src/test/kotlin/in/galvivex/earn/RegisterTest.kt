/*
 * Covers agent and publisher sign-up, including reading identity cards from photos. Helpers draw a
 * card image with text lines and an optional QR code, save it as a PNG and answer the gallery
 * picker with it, so the app's scanning runs on real pixels. The UI tests then check what the
 * backend stored. The later tests call the QR parser, the masking planner, the PAN repair and the
 * referral normaliser directly with small hand-made inputs. One test replaces the architecture
 * task executor, and the @After hook puts the default back.
 */
package `in`.galvivex.earn

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.espresso.Espresso.pressBack
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import `in`.galvivex.earn.data.AadhaarQr
import `in`.galvivex.earn.data.KycScan
import `in`.galvivex.earn.data.MaskPlan
import `in`.galvivex.earn.ui.screens.normalizeReferralCode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File
import java.math.BigInteger
import java.util.zip.GZIPOutputStream

class RegisterTest : AppTest() {
    /**
     * The XML form of the card QR. Its uid shows only the last four digits, which the parser is
     * expected to report as last4.
     */
    private val xmlQr = """<PrintLetterBarcodeData uid="xxxxxxxx2345" name="Neel Kapoor" gender="M" dob="12-03-1992" co="S/O Raj Kapoor" house="12" street="MG Road" vtc="Pune" dist="Pune" state="Maharashtra" pc="411001"/>"""

    /** A card photo as the picker would hand it: printed [lines], and a QR of [qr] on the right. */
    private fun card(name: String, lines: List<String>, qr: String? = null): File {
        // A 1400 by 800 white canvas. Text lines start 60 px from the left at y 140, 250, 360 and
        // so on, 110 px apart.
        val bitmap = Bitmap.createBitmap(1400, 800, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        val paint = Paint().apply { color = Color.BLACK; textSize = 56f; isAntiAlias = true }
        lines.forEachIndexed { i, line -> canvas.drawText(line, 60f, 140f + i * 110f, paint) }
        if (qr != null) {
            // A 420 by 420 module matrix, painted one pixel per set module at offset (940, 200).
            // The code therefore spans x 940 to 1360 and stays inside the 1400 px width.
            val matrix = QRCodeWriter().encode(qr, BarcodeFormat.QR_CODE, 420, 420)
            for (x in 0 until matrix.width) for (y in 0 until matrix.height) {
                if (matrix[x, y]) canvas.drawRect(Rect(940 + x, 200 + y, 941 + x, 201 + y), paint)
            }
        }
        return File(context.cacheDir, "$name.png").also { f -> f.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }

    /** Taps the [index]th Gallery button and answers the picker with [file]. */
    private fun pick(index: Int, file: File) {
        waitFor("Gallery")
        // Scrolls first because the lower Gallery buttons may sit off screen; the index picks
        // which document slot is filled.
        compose.onAllNodesWithText("Gallery")[index].performScrollTo().performClick()
        // Lets the click start the picker before its pending request is read; without this,
        // nextStartedActivityForResult may still be empty.
        compose.waitForIdle()
        scenario.onActivity { activity ->
            val shadow = shadowOf(activity)
            // Answers that exact request with RESULT_OK and a file Uri, as a picker app would.
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
    }

    /** Neel Kapoor's Aadhaar front, with its QR. */
    private fun pickFront() = pick(0, card("front", listOf("Government of India", "Neel Kapoor", "DOB: 12/03/1992", "4567 8901 2345"), xmlQr))

    /** The Aadhaar back, PAN and selfie, then waits until all four slots are ready. */
    private fun pickTheOtherThree() {
        pick(1, card("back", listOf("Address: 12, MG Road, Pune 411001")))
        pick(2, card("pan", listOf("INCOME TAX DEPARTMENT", "Permanent Account Number", "ABCDE1234F")))
        pick(3, card("selfie", listOf("smile")))
        // Scanning four images can be slow, so this wait allows 60 s; it ends once four slots read
        // Ready.
        until(60_000) { compose.onAllNodesWithText("Ready").fetchSemanticsNodes().size == 4 }
    }

    /** Undoes the main-thread stand-in of the agent application test, even when it fails. */
    @After fun mainThreadAsUsual() = ArchTaskExecutor.getInstance().setDelegate(null)

    private fun openRegister() {
        launch()
        click("Next")
        click("Next")
        click("Create free account")
    }

    @Test fun agentSignUpReadsMasksAndSendsTheDocuments() {
        openRegister()
        pickFront()
        // Only the front has been picked so far. The name and date of birth on screen come from
        // its QR, with the date turned into year-month-day order.
        waitFor("Ready")
        // The QR filled the details the user had not typed.
        waitFor("Neel Kapoor")
        waitFor("1992-03-12")
        pickTheOtherThree()
        // Only the email and phone are typed here; the name the account gets comes from the scan.
        fill(1, "neel@example.com")
        fill(2, "9811122233")
        click("Submit application")
        waitFor("Thanks, Neel Kapoor")
        val account = backend.state.accounts.first { it.email == "neel@example.com" }
        assertEquals("PENDING_VERIFICATION", account.status)
        // The Aadhaar number is stored as the 12 printed digits without spaces and the PAN as
        // printed, and all four pictures are uploaded.
        assertEquals(listOf("456789012345", "ABCDE1234F"), listOf(account.aadhaar, account.pan))
        assertEquals(4, account.documents.size)
    }

    @Test fun aPublisherAppliesAsAgentWithNewKyc() {
        // The test's coroutines resume on the network's thread; the screen that follows the
        // answer is opened from there, as the phone would from its main thread.
        ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
            // Each task runs at once on the calling thread, and every thread counts as main. Work
            // posted to the main thread from the network thread therefore runs without waiting for
            // a looper.
            override fun executeOnDiskIO(runnable: Runnable) = runnable.run()
            override fun postToMainThread(runnable: Runnable) = runnable.run()
            override fun isMainThread() = true
        })
        // An existing publisher account opens the account switch screen and applies as an agent
        // from there with a fresh set of documents.
        open("a4", "switch_account")
        click("Apply as Agent")
        pickFront()
        pickTheOtherThree()
        fill(1, "meena@example.com")
        fill(2, "9988776655")
        click("Submit application")
        waitFor("Your application is under verification")
        click("Back")
        waitFor("Agent application")
        // The backend is expected to hold the application on that same account, with status
        // PENDING.
        assertEquals("PENDING", backend.state.account("a4")!!.application?.status)
    }

    @Test fun aDuplicateAadhaarIsRefused() {
        openRegister()
        // The card has no QR and prints the number of an account that already exists, so the
        // refusal rests on the printed digits alone.
        pick(0, card("dup", listOf("Asha Verma", "2345 6789 0123")))
        waitFor("already registered with another account")
    }

    @Test fun publisherSignUpFromAReferralLink() {
        // The ref code is lowercase in the link; the form shows the referrer with the code
        // uppercased.
        launch(intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/join?ref=em100001"), context, MainActivity::class.java))
        waitFor("Asha Verma (EM100001)")
        fill(0, "9700000001")
        fill(1, "kavya@example.com")
        click("Send verification code")
        waitFor("Verify your email")
        fill(0, "111111")
        click("Verify code")
        waitFor("Incorrect code")
        fill(0, lastCode("kavya@example.com"))
        click("Verify code")
        waitFor("Full name")
        fill(0, "Kavya Rao")
        fill(1, "kavya-pass-1")
        fill(2, "kavya-pass-1")
        click("Weekly")
        // The terms link in the agreement opens the document over the form.
        val agreement = compose.onNode(hasText("Publisher Terms", substring = true) and hasClickAction()).performScrollTo()
        // The text layout gives character boxes, so the tap can land on the link words rather than
        // on the middle of the whole agreement text.
        val layout = mutableListOf<TextLayoutResult>()
        agreement.performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layout) }
        // Clicks the centre of the box of the first character of the link text.
        agreement.performTouchInput { click(layout[0].getBoundingBox(layout[0].layoutInput.text.indexOf("Publisher Terms")).center) }
        waitFor("Publishing")
        pressBack()
        // Expects a single toggleable node on the form, since onNode fails when more than one node
        // matches.
        compose.onNode(isToggleable()).performScrollTo().performClick()
        click("Join now")
        waitFor("Welcome aboard")
        click("Continue")
        waitFor("Hi, Kavya Rao")
        val account = backend.state.accounts.first { it.email == "kavya@example.com" }
        assertEquals(listOf("PUBLISHER", "WEEKLY", "EM100001"), listOf(account.type, account.payoutSchedule, account.referredBy))
    }

    @Test fun aReferralCodeIsCheckedBeforeItApplies() {
        openRegister()
        click("Apply Referral Code")
        // Field 4 is the referral input once its section is open. A code the backend does not know
        // is refused, and the valid code typed in lowercase is accepted.
        fill(4, "ZZ999999")
        click("Apply")
        waitFor("This referral code is not valid")
        fill(4, "em100001")
        click("Apply")
        waitFor("Referral applied successfully")
        click("Proceed")
        waitFor("Referred by")
    }

    @Test fun aadhaarQrParsesBothForms() {
        val xml = AadhaarQr.parse(xmlQr)!!
        // The XML form turns a dd-mm-yyyy dob into 1992-03-12 and M into Male, and adds a colon
        // after the S/O relation.
        assertEquals(listOf("xml", "Neel Kapoor", "1992-03-12", "Male", "2345", "S/O: Raj Kapoor", "411001"),
            listOf(xml.kind, xml.name, xml.dob, xml.gender, xml.last4, xml.careOf, xml.pincode))
        val fields = listOf("V2", "3", "482391234567", "Meera Shah", "05-11-1988", "F", "D/O Arvind Shah", "Ahmedabad", "Near Lake",
            "221B", "Navrangpura", "380009", "Navrangpura PO", "Gujarat", "CG Road", "City", "Ahmedabad")
        // Builds the secure form: the fields are joined by byte 0xFF with a trailing one, encoded
        // as ISO-8859-1 and gzipped. The bytes are then read as one positive big integer, and its
        // decimal text is what parse receives.
        val bytes = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write((fields.joinToString("\u00FF") + "\u00FF").toByteArray(Charsets.ISO_8859_1)) } }.toByteArray()
        val secure = AadhaarQr.parse(BigInteger(1, bytes).toString())!!
        // The expected last4 is the first four digits of the third field; the dob becomes
        // 1988-11-05 and F becomes Female.
        assertEquals(listOf("secure", "Meera Shah", "1988-11-05", "Female", "4823", "380009", "Gujarat"),
            listOf(secure.kind, secure.name, secure.dob, secure.gender, secure.last4, secure.pincode, secure.state))
        assertNull(AadhaarQr.parse("12345"))
        assertNull(AadhaarQr.parse("""<QPDA uid="1234"/>"""))
    }

    @Test fun maskPlanCoversTheNumberButTheLastFour() {
        // Each token is 100 px wide and 40 px high at the given x, and all tokens share one line.
        fun tokens(vararg words: Pair<String, Int>) = listOf(words.map { (t, x) -> MaskPlan.Token(t, Rect(x, 0, x + 100, 40)) })
        val groups = MaskPlan.aadhaar(tokens("4567" to 0, "8901" to 120, "2345" to 240), null)
        assertTrue(groups.covered)
        // Three four-digit groups sit at x 0, 120 and 240. One box runs from the first group's
        // left edge to the second group's right edge, 0 to 220, which leaves the last group
        // visible.
        assertEquals(listOf(Rect(0, 0, 220, 40)), groups.boxes)
        val joined = MaskPlan.aadhaar(tokens("456789012345" to 0), null)
        // A single 12-digit token is covered in proportion: 8 of its 12 characters on a 100 px
        // token is 66.7 px, expected as 66.
        assertEquals(listOf(Rect(0, 0, 66, 40)), joined.boxes)
        // When the known number is not among the tokens, nothing is covered and covered is false.
        assertFalse(MaskPlan.aadhaar(tokens("Name" to 0), "456789012345").covered)
        val pan = MaskPlan.pan(tokens("ABCDE1234F" to 0, "XYZ" to 200), "ABCDE1234F")
        // Only the matching PAN token is boxed, and only 60 of its 100 px, which is six of its ten
        // characters; the other token is left uncovered.
        assertEquals(listOf(Rect(0, 0, 60, 40)), pan.boxes)
    }

    @Test fun kycScanRepairsPansAndScoresReadings() {
        assertEquals("ABCDE1234F", KycScan.repairPan("A8CDE I234F".replace(" ", "")))
        assertEquals("ABCDE1234F", KycScan.repairPan("abcdeI23AF".replace('A', '4').let { "ABCDE" + it.drop(5).uppercase() }))
        // Digits where letters belong, or nine characters instead of ten, cannot be repaired and
        // give null.
        assertNull(KycScan.repairPan("AB12345678"))
        assertNull(KycScan.repairPan("ABCDE1234"))
        assertTrue(KycScan.ocrScore("INCOME TAX DEPARTMENT ABCDE1234F") > KycScan.ocrScore("blurry ~~ ::"))
    }

    @Test fun referralCodesAreNormalised() {
        // Spaces are dropped and letters are uppercased. The short code, the code with a hyphen
        // and null all give null.
        assertEquals("PB100012", normalizeReferralCode(" pb 1000 12"))
        assertNull(normalizeReferralCode("AB1"))
        assertNull(normalizeReferralCode("AB-1234"))
        assertNull(normalizeReferralCode(null))
    }
}
