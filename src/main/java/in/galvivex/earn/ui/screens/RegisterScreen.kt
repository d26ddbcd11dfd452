/*
 * Runs agent sign-up with KYC as one form: typed details, one photo card per Doc, a referral row
 * and a submit button. Each picked or taken photo goes through read, which loads it and, for the
 * Aadhaar sides and PAN, reads the QR or number, checks the number with the server and masks it.
 * read stores the result in the docs map that the cards show. A number is put in the form fields
 * only when its photo is ready. Submitting is enabled only when the details are valid and every
 * photo is ready. registerParts then turns the fields, the ready photos and the referral into
 * multipart parts, which go to the caller's submit function.
 */
package `in`.galvivex.earn.ui.screens

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import `in`.galvivex.earn.data.DocScanner
import `in`.galvivex.earn.data.EarnApi
import `in`.galvivex.earn.data.KycCheckRequest
import `in`.galvivex.earn.data.KycScan
import `in`.galvivex.earn.data.OkResponse
import `in`.galvivex.earn.data.apiCall
import `in`.galvivex.earn.ui.EarnCard
import `in`.galvivex.earn.ui.IconBadge
import `in`.galvivex.earn.ui.IconField
import `in`.galvivex.earn.ui.Notice
import `in`.galvivex.earn.ui.PillButton
import `in`.galvivex.earn.ui.SoftButton
import `in`.galvivex.earn.ui.theme.Amber
import `in`.galvivex.earn.ui.theme.Rose
import `in`.galvivex.earn.ui.theme.Slate500
import `in`.galvivex.earn.ui.theme.Slate900
import `in`.galvivex.earn.ui.theme.Success
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File

/**
 * Twelve digits in three groups of four, each group optionally separated by one space; the
 * lookarounds reject matches inside a longer digit run. For example, "1234 5678 9012" yields the
 * groups joined as "123456789012".
 */
private val AADHAAR = Regex("""(?<!\d)(\d{4}) ?(\d{4}) ?(\d{4})(?!\d)""")

/** The 12-digit Aadhaar number a reading shows, if any. */
private fun aadhaarIn(text: String) = AADHAAR.find(text)?.groupValues?.drop(1)?.joinToString("")

/** The first token of a reading that is a PAN once repaired. */
private fun panIn(text: String) = text.split(Regex("\\s+")).firstNotNullOfOrNull { KycScan.repairPan(it) }

/**
 * Agent sign-up with KYC: the details, then a photo for each [Doc]. Photos are read on the phone
 * (the Aadhaar QR fills the details, OCR reads the numbers), the numbers are masked before the
 * photo leaves it, and a number already registered is refused. [submit] turns the form into the
 * request: the public registration, or the signed-in agent application. [compact] leaves out the
 * introduction.
 */
@Composable
fun RegisterScreen(
    api: EarnApi,
    onBack: () -> Unit,
    compact: Boolean,
    submit: (List<MultipartBody.Part>) -> suspend () -> OkResponse = { parts -> { api.register(parts) } },
    title: String = "Create account",
    onDone: (String) -> Unit,
) {
    // The system back gesture goes to [onBack] for the whole form, the same as the toolbar.
    BackHandler(onBack = onBack)
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keys here are the same names registerParts sends, plus "aadhaar" and "pan", which read sets
    // only for photos that end ready.
    val fields = remember { mutableStateMapOf<String, String>() }
    // A Doc with no entry is shown with a default DocState until its first photo is read.
    val docs = remember { mutableStateMapOf<Doc, DocState>() }
    var referralCode by remember { mutableStateOf<String?>(null) }
    var referrerName by remember { mutableStateOf<String?>(null) }
    // The Doc whose picker or camera was opened last; the launcher callbacks read it to know which
    // slot a result is for.
    var picking by remember { mutableStateOf<Doc?>(null) }
    // The cache file the camera writes into, kept so the camera callback can read it back.
    var cameraFile by remember { mutableStateOf<File?>(null) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // A missing field reads as an empty string, so the length and blank checks below never meet
    // null.
    fun field(key: String) = fields[key].orEmpty()

    /** Reads one photo into its slot: QR, OCR, the duplicate check and masking. */
    suspend fun read(doc: Doc, uri: Uri) {
        // Marks the slot as reading right away, so the card shows progress while the suspending
        // work runs.
        docs[doc] = DocState(ScanStatus.SCANNING)
        // Every branch of the try, and the catch, produces exactly one final state that replaces
        // the reading state.
        docs[doc] = try {
            val bitmap = DocScanner.load(context, uri)
            when (doc) {
                // A selfie is neither scanned nor masked, only encoded as JPEG for upload.
                Doc.SELFIE -> DocState(ScanStatus.DONE, bitmap, DocScanner.jpeg(bitmap))
                Doc.PAN -> {
                    // The lambda tests a reading for a PAN with the same repair rule that panIn
                    // then applies to the chosen text.
                    val scan = DocScanner.scan(bitmap) { panIn(it) != null }
                    val pan = panIn(scan.text)
                    // The duplicate check runs only when a PAN was read. A failed check gives null
                    // here and so counts as no duplicate.
                    val duplicate = pan?.let { apiCall { api.kycCheck(KycCheckRequest(pan = it, fullName = field("name"))) }.getOrNull() }
                    val masked = pan?.let { DocScanner.maskPan(scan, it) }
                    when {
                        // The order decides the result. An unread or unmasked PAN is unclear, a
                        // duplicate is blocked, a mask that did not cover the number is unclear,
                        // and only the last case is ready. Only that case records the PAN in the
                        // fields.
                        pan == null || masked == null -> DocState(ScanStatus.UNCLEAR, bitmap, message = "The PAN could not be read. Retake the photo in good light.")
                        duplicate?.duplicate != null -> DocState(ScanStatus.ERROR, masked.bitmap, message = duplicate.message, blocked = true)
                        !masked.covered -> DocState(ScanStatus.UNCLEAR, masked.bitmap, message = "The PAN could not be hidden. Retake the photo.")
                        else -> DocState(ScanStatus.DONE, masked.bitmap, DocScanner.jpeg(masked.bitmap)).also { fields["pan"] = pan }
                    }
                }
                else -> {
                    // QR values fill only fields that are still blank, so anything already typed
                    // or read earlier is kept.
                    DocScanner.readAadhaarQr(arrayOf(bitmap))?.let { qr ->
                        listOf("name" to qr.name, "dob" to qr.dob, "gender" to qr.gender, "address" to qr.address,
                            "city" to qr.city, "state" to qr.state, "pincode" to qr.pincode)
                            .forEach { (key, value) -> if (value != null && field(key).isBlank()) fields[key] = value }
                    }
                    // The scanner is given a test that holds when a reading contains a 12-digit
                    // Aadhaar pattern.
                    val scan = DocScanner.scan(bitmap) { aadhaarIn(it) != null }
                    val number = aadhaarIn(scan.text)
                    // The date of birth sent here can come from the QR read a moment earlier from
                    // the same photo.
                    val duplicate = number?.let { apiCall { api.kycCheck(KycCheckRequest(aadhaarNumber = it, dob = fields["dob"], fullName = field("name"))) }.getOrNull() }
                    val masked = number?.let { DocScanner.maskAadhaar(scan, it) }
                    when {
                        number == null || masked == null ->
                            // The back need not show the number; the front must.
                            if (doc == Doc.BACK) DocState(ScanStatus.DONE, bitmap, DocScanner.jpeg(bitmap))
                            else DocState(ScanStatus.UNCLEAR, bitmap, message = "The Aadhaar number could not be read. Retake the photo in good light.")
                        // A duplicate is blocked even if masking worked, and the card shows the
                        // server's message with the masked image.
                        duplicate?.duplicate != null -> DocState(ScanStatus.ERROR, masked.bitmap, message = duplicate.message, blocked = true)
                        // A number that was read but not fully hidden is never marked ready, so an
                        // unmasked number is not uploaded.
                        !masked.covered -> DocState(ScanStatus.UNCLEAR, masked.bitmap, message = "The Aadhaar number could not be hidden. Retake the photo.")
                        else -> DocState(ScanStatus.DONE, masked.bitmap, DocScanner.jpeg(masked.bitmap)).also { fields["aadhaar"] = number }
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure while loading, scanning or masking leaves the slot in error with no
            // image, and the user can pick again.
            DocState(ScanStatus.ERROR, message = e.message ?: "This photo could not be read.")
        }
    }

    // A cancelled pick gives a null uri and changes nothing; the slot keeps its earlier state.
    val gallery = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        val doc = picking
        if (uri != null && doc != null) scope.launch { read(doc, uri) }
    }
    // TakePicture writes into the uri passed at launch and reports only whether a photo was taken,
    // so the file is read back from cameraFile.
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
        val doc = picking
        val file = cameraFile
        if (taken && doc != null && file != null) scope.launch { read(doc, Uri.fromFile(file)) }
    }

    Screen(title, onBack) {
        Column(Modifier.verticalScroll(rememberScrollState()).padding(horizontal = 20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            if (!compact) Text(
                "Join as an agent: your details, then photos of your Aadhaar (front and back), PAN and a selfie. " +
                    "Numbers on the cards are hidden before the photos are sent.",
                color = Slate500, fontSize = 14.sp, lineHeight = 20.sp,
            )
            // Input is capped at 100 characters for the name and 255 for the address, and the
            // email is trimmed, as the user types.
            IconField("Full name", field("name"), { fields["name"] = it.take(100) }, Icons.Outlined.Person, "As on your Aadhaar")
            IconField("Email address", field("email"), { fields["email"] = it.trim() }, Icons.Outlined.Email, "name@example.com", KeyboardType.Email)
            // cleanDigits is given the 10-digit limit that the ready check below requires exactly.
            IconField("Mobile number", field("mobile"), { fields["mobile"] = cleanDigits(it, 10) }, Icons.Outlined.Phone, "10-digit mobile", KeyboardType.Phone)
            IconField("Address", field("address"), { fields["address"] = it.take(255) }, Icons.Outlined.Home, "Filled from your Aadhaar QR")
            // The date of birth can only come from the Aadhaar QR; it is shown as text and cannot
            // be edited.
            if (field("dob").isNotBlank()) Text("Date of birth: ${field("dob")}", color = Slate500, fontSize = 13.sp)
            Doc.entries.forEach { doc ->
                DocCard(doc, docs[doc] ?: DocState(),
                    onGallery = { picking = doc; gallery.launch("image/*") },
                    onCamera = {
                        picking = doc
                        val file = File(context.cacheDir, "kyc-${doc.name.lowercase()}.jpg").also { cameraFile = it }
                        camera.launch(FileProvider.getUriForFile(context, context.packageName + ".files", file))
                    })
            }
            ReferralApplyRow(api, referralCode, referrerName, { code, name -> referralCode = code; referrerName = name })
            error?.let { Notice(it, Rose) }
            // Ready needs a name of at least 2 characters after trimming, an '@' in the email,
            // exactly 10 mobile digits, and every Doc done and not blocked. An Aadhaar back
            // without a readable number still counts, because read marks it done.
            val ready = field("name").trim().length >= 2 && field("email").contains('@') && field("mobile").length == 10 &&
                Doc.entries.all { docs[it]?.status == ScanStatus.DONE && docs[it]?.blocked != true }
            PillButton(if (busy) "Submitting…" else "Submit application", {
                busy = true
                error = null
                scope.launch {
                    // The parts are built at tap time from the current form, and submit returns
                    // the request as a suspending lambda that apiCall runs.
                    apiCall(submit(registerParts(fields, docs, referralCode)))
                        .onSuccess { onDone(it.message ?: "Your application is submitted.") }
                        .onFailure { error = it.message }
                    // Cleared after either outcome, so the button is enabled again after a
                    // failure.
                    busy = false
                }
            }, Modifier.padding(vertical = 16.dp), enabled = ready && !busy)
        }
    }
}

@Composable
private fun DocCard(doc: Doc, state: DocState, onGallery: () -> Unit, onCamera: () -> Unit) {
    EarnCard(Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconBadge(doc.icon, size = 36.dp, iconSize = 20.dp)
            Column(Modifier.weight(1f).padding(start = 10.dp)) {
                Text(doc.label, color = Slate900, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                // Unclear and error states show the message set by read, with a general text as
                // fallback.
                val (text, color) = when (state.status) {
                    ScanStatus.EMPTY -> "Add a photo" to Slate500
                    ScanStatus.SCANNING -> "Reading…" to Slate500
                    ScanStatus.DONE -> "Ready" to Success
                    ScanStatus.UNCLEAR -> (state.message ?: "Unclear photo") to Amber
                    ScanStatus.ERROR -> (state.message ?: "Could not use this photo") to Rose
                }
                Text(text, color = color, fontSize = 13.sp)
            }
            // The photo stored by read is shown as a small preview; nothing is drawn before a
            // photo has been read.
            state.preview?.let { Image(it.asImageBitmap(), doc.label, Modifier.size(56.dp)) }
        }
        Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Both buttons share the row equally and only set which Doc the next result is for
            // before launching.
            SoftButton("Gallery", onGallery, Modifier.weight(1f), 40.dp)
            SoftButton("Camera", onCamera, Modifier.weight(1f), 40.dp)
        }
    }
}

/** The form as multipart parts: the details, the numbers read and the masked photos. */
private fun registerParts(fields: Map<String, String>, docs: Map<Doc, DocState>, referralCode: String?): List<MultipartBody.Part> {
    // Blank values are dropped and the rest trimmed; the card numbers and the referral code are
    // added only when set.
    val text = listOf("name", "email", "mobile", "dob", "gender", "address", "city", "state", "pincode")
        .mapNotNull { key -> fields[key]?.trim()?.takeIf { it.isNotEmpty() }?.let { MultipartBody.Part.createFormData(key, it) } } +
        listOfNotNull(
            fields["aadhaar"]?.let { MultipartBody.Part.createFormData("aadhaar_number", it) },
            fields["pan"]?.let { MultipartBody.Part.createFormData("pan_number", it) },
            referralCode?.let { MultipartBody.Part.createFormData("referral_code", it) },
        )
    // The part name doubles as the file name, for example "pan" becomes pan.jpg.
    val names = mapOf(Doc.FRONT to "aadhaar_front", Doc.BACK to "aadhaar_back", Doc.PAN to "pan", Doc.SELFIE to "selfie")
    // Only slots with encoded JPEG data are sent; a slot left unclear or in error adds no photo
    // part.
    return text + docs.mapNotNull { (doc, state) ->
        state.jpeg?.let { MultipartBody.Part.createFormData(names.getValue(doc), "${names.getValue(doc)}.jpg", it.toRequestBody("image/jpeg".toMediaType())) }
    }
}
