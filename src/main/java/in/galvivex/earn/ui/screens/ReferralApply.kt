/*
 * Lets a user attach, change or clear a referral code whose code and name are held by the caller
 * and updated only through onChange. ReferralApplyRow shows either the applied referrer with
 * Change and Remove actions or an invitation to apply one, and opens ReferralPopup in a dialog.
 * The popup cleans the typed code, validates it with normalizeReferralCode, and checks it through
 * api.checkReferral in a coroutine. Only after a successful check does it show a confirmation
 * whose Proceed button passes the verified code and name back. Removing a code or dismissing the
 * popup never calls the API.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CardGiftcard
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.Verified
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import `in`.galvivex.earn.data.EarnApi
import `in`.galvivex.earn.data.apiCall
import `in`.galvivex.earn.ui.IconBadge
import `in`.galvivex.earn.ui.IconField
import `in`.galvivex.earn.ui.Notice
import `in`.galvivex.earn.ui.PillButton
import `in`.galvivex.earn.ui.SoftButton
import `in`.galvivex.earn.ui.theme.brand
import `in`.galvivex.earn.ui.theme.brandSoft
import `in`.galvivex.earn.ui.theme.rose
import `in`.galvivex.earn.ui.theme.slate500
import `in`.galvivex.earn.ui.theme.slate900
import kotlinx.coroutines.launch

/** Strips whitespace and uppercases a code; returns null unless it is 4–20 letters or digits. */
internal fun normalizeReferralCode(raw: String?): String? {
    // Each step short-circuits on null, so a null input returns null. Example: " pb 1000 12"
    // becomes "PB100012" and is kept, while "AB1" is too short and "AB-12" holds a hyphen, so both
    // give null.
    return raw?.filterNot { c -> c.isWhitespace() }?.uppercase()?.takeIf { c -> c.matches(Regex("^[A-Z0-9]{4,20}$")) }
}

/**
 * Stateless about the referral itself. The caller supplies code and name and must feed onChange's
 * values back in to see the applied state. The only local state is whether the popup is open.
 */
@Composable
fun ReferralApplyRow(
    api: EarnApi,
    code: String?,
    name: String?,
    onChange: (String?, String?) -> Unit,
    error: String? = null,
) {
    // rememberSaveable keeps the popup open across activity recreation, such as rotation.
    var popup by rememberSaveable { mutableStateOf(false) }

    // Both values must be present. If only one is set, the prompt row is shown instead.
    if (code != null && name != null) {
        Row(
            Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(16.dp)).background(brandSoft)
                .border(1.dp, brand.copy(0.30f), RoundedCornerShape(16.dp))
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Outlined.Verified, null, Modifier.size(24.dp), tint = brand)
            Column(
                Modifier.weight(1f).padding(start = 10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text("Referred by", color = slate500, fontSize = 13.sp)
                Text(
                    "$name ($code)", color = slate900, fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold, maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // Reopens the popup with the current code pre-filled through initialCode.
            Text(
                "Change", color = brand, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                modifier = Modifier.clickable { popup = true }.padding(6.dp)
            )
            // Clears both values locally, without any server call.
            Text(
                "Remove", color = rose, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                modifier = Modifier.clickable { onChange(null, null) }.padding(6.dp)
            )
        }
    } else {
        Row(
            Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Have a Referral Code? ", color = slate500, fontSize = 15.sp)
            Text(
                "Apply Referral Code", color = brand, fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.clickable { popup = true }
            )
        }
        // The error is shown only while no referral is applied. Once the caller sets a code and
        // name, the notice disappears.
        if (error != null) {
            Spacer(Modifier.height(8.dp))
            Notice("The invite link's code could not be used: $error", rose)
        }
    }

    if (popup) {
        // onProceed forwards the verified pair and then closes. onClose only closes, so the
        // caller's values stay unchanged. With no current code, the field starts empty.
        ReferralPopup(
            api = api, initialCode = code ?: "", onClose = { popup = false },
            onProceed = { c, n ->
                onChange(c, n)
                popup = false
            }
        )
    }
}

/**
 * The "Apply Referral Code" popup. The code is only looked up when "Apply" is pressed, and
 * `onProceed` fires only after a successful check.
 */
@Composable
private fun ReferralPopup(
    api: EarnApi,
    initialCode: String,
    onClose: () -> Unit,
    onProceed: (String, String) -> Unit,
) {
    // This scope is cancelled when the popup leaves composition, so a check still running when the
    // dialog closes is cancelled with it.
    val scope = rememberCoroutineScope()
    // Only the input survives recreation. busy, error and found use plain remember and reset, so a
    // verified result falls back to the entry form. initialCode is read only when the state is
    // first created.
    var input by rememberSaveable { mutableStateOf(initialCode) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // A non-null value switches the dialog from the entry form to the confirmation view.
    var found by remember { mutableStateOf<Pair<String, String>?>(null) } // verified (code, name)

    // Back presses and taps outside the dialog go to onClose, which leaves the caller's referral
    // as it was.
    Dialog(onDismissRequest = onClose) {
        Surface(
            Modifier.fillMaxWidth(), shape = RoundedCornerShape(22.dp), color = Color.White
        ) {
            Column(
                Modifier.padding(20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    IconBadge(Icons.Outlined.CardGiftcard, size = 48.dp, iconSize = 24.dp)
                    Column(
                        Modifier.weight(1f).padding(start = 12.dp), 
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text("Apply Referral Code", color = slate900, fontSize = 21.sp, fontWeight = FontWeight.Bold)
                        Text(
                            "Enter the code of the person who invited you.",
                            color = slate500, fontSize = 14.sp
                        )
                    }
                    IconButton(onClick = onClose, modifier = Modifier.size(36.dp)) {
                        Icon(Icons.Outlined.Close, "Close", tint = slate500)
                    }
                }
                Spacer(Modifier.height(18.dp))

                // Copied into a local val so it can be smart-cast, which the delegated var does
                // not allow.
                val ok = found
                if (ok != null) {
                    // Verified — "Proceed" hands the code and name to the caller.
                    Column(
                        Modifier.fillMaxWidth(), 
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Icon(Icons.Outlined.Verified, null, Modifier.size(56.dp), tint = brand)
                        Text(
                            "Referral applied successfully", color = slate900, fontSize = 18.sp,
                            fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 8.dp)
                        )
                        Text(
                            "Referred by: ${ok.second}", color = slate500, fontSize = 15.sp,
                            textAlign = TextAlign.Center, modifier = Modifier.padding(top = 4.dp)
                        )
                        Text(ok.first, color = slate500, fontSize = 14.sp, fontFamily = FontFamily.Monospace)
                        PillButton(
                            "Proceed", { onProceed(ok.first, ok.second) },
                            modifier = Modifier.padding(top = 18.dp)
                        )
                        // Dropping the verified pair returns to the form with the typed input
                        // still in place.
                        Text(
                            "Use a different code", color = brand, fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.padding(top = 12.dp).clickable { found = null }
                        )
                    }
                    // Leaves the Surface content lambda early so the entry form is not composed
                    // under the confirmation.
                    return@Surface
                }

                // Each edit strips whitespace, uppercases and cuts the text to 20 characters, the
                // upper bound the validator accepts. Typing "pb 1000 12" shows "PB100012". Editing
                // also clears any earlier error.
                IconField(
                    label = "Referral Code", value = input,
                    onValueChange = { input = it.filterNot { c -> c.isWhitespace() }.uppercase().take(20); error = null },
                    icon = Icons.Outlined.Groups, placeholder = "e.g. PB100012"
                )
                if (error != null) {
                    Spacer(Modifier.height(10.dp))
                    // The non-null assertion is needed because error is a delegated var and cannot
                    // be smart-cast, even right after the null check.
                    Notice(error!!, rose)
                }
                Row(
                    Modifier.fillMaxWidth().padding(top = 18.dp), 
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    SoftButton(
                        "Cancel", onClick = onClose, modifier = Modifier.weight(1f)
                    )
                    // The button is disabled while a check is running or the field is blank, so
                    // one check cannot be started twice.
                    PillButton(
                        if (busy) "Checking…" else "Apply",
                        {
                            // Input that fails normalization, such as "AB1", sets a local error
                            // and returns without a network call.
                            val code = normalizeReferralCode(input)
                            if (code == null) {
                                error = "Enter a valid referral code (letters and numbers only)."
                                return@PillButton
                            }
                            // busy is set before launching, so the button is disabled and reads
                            // "Checking…" from the next frame on.
                            busy = true
                            error = null
                            scope.launch {
                                // Success needs both res.ok and a non-null name. The server's code
                                // is preferred over the local one when it returns one. Any other
                                // response shows the server's error, or a generic message if it
                                // gives none. A failed call shows the exception's message.
                                apiCall { api.checkReferral(code) }
                                    .onSuccess { res ->
                                        if (res.ok && res.name != null) found = (res.code ?: code) to res.name
                                        else error = res.error
                                            ?: "This referral code is not valid. Please check it and try again."
                                    }
                                    .onFailure { e -> error = e.message }
                                // Runs after either outcome, which re-enables the button and
                                // restores its label.
                                busy = false
                            }
                        },
                        enabled = !busy && input.isNotBlank(),
                        modifier = Modifier.weight(1f)
                    )
                }
            }
        }
    }
}
