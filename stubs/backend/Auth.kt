// The stand-in backend's sign-in and sign-up paths: OTP, password, reset and activation links,
// agent registration with its documents, KYC duplicate checks, referral codes and publisher sign-up.
package stubs

import `in`.galvivex.earn.data.ChangePasswordRequest
import `in`.galvivex.earn.data.EmailRequest
import `in`.galvivex.earn.data.KycCheckRequest
import `in`.galvivex.earn.data.KycCheckResponse
import `in`.galvivex.earn.data.LoginRequest
import `in`.galvivex.earn.data.LoginResponse
import `in`.galvivex.earn.data.OkResponse
import `in`.galvivex.earn.data.PendingResponse
import `in`.galvivex.earn.data.PublisherCompleteRequest
import `in`.galvivex.earn.data.ReferralCheckResponse
import `in`.galvivex.earn.data.ScheduleChoices
import `in`.galvivex.earn.data.SendOtpRequest
import `in`.galvivex.earn.data.SendOtpResponse
import `in`.galvivex.earn.data.SetPasswordRequest
import `in`.galvivex.earn.data.TokenInfo
import `in`.galvivex.earn.data.VerifiedResponse
import `in`.galvivex.earn.data.VerifyOtpRequest
import `in`.galvivex.earn.data.VerifyOtpResponse
import `in`.galvivex.earn.data.VerifyRequest
import kotlinx.serialization.json.JsonObject

/** Seconds before another code may be sent for the same challenge. */
const val OTP_COOLDOWN_SECONDS = 30

/** Where emailed links point: the app's App Link host. */
const val LINK_HOST = "https://app.example"

internal fun StubBackend.authRoutes() {
    post("api/mobile/login", public = true) { call ->
        val body = call.read<LoginRequest>()
        val id = body.identifier.trim()
        val account = state.accounts.firstOrNull {
            it.email.equals(id, true) || it.mobile == id || it.agentCode.equals(id, true)
        }
        if (account?.password == null || account.password != body.password) throw HttpError(400, "Incorrect login details. Please try again.")
        if (account.mustChangePassword) throw HttpError(403, "Please set a new password to continue.", "PASSWORD_CHANGE_REQUIRED")
        refuseUnverified(account)
        ok(LoginResponse(state.signIn(account), state.agentDto(account)))
    }

    post("api/mobile/change-password", public = true) { call ->
        val body = call.read<ChangePasswordRequest>()
        val account = state.accounts.firstOrNull { it.email.equals(body.identifier, true) || it.mobile == body.identifier || it.agentCode.equals(body.identifier, true) }
        if (account == null || account.password != body.password) throw HttpError(400, "Your current password is not correct.")
        if (body.newPassword.length < 8) throw HttpError(400, "Use at least 8 characters.")
        if (body.newPassword == body.password) throw HttpError(400, "Choose a password you have not used here.")
        account.password = body.newPassword
        account.mustChangePassword = false
        ok(LoginResponse(state.signIn(account), state.agentDto(account)))
    }

    post("api/mobile/forgot-password", public = true) { call ->
        val email = call.read<EmailRequest>().email.trim()
        state.accounts.firstOrNull { it.email.equals(email, true) }?.let { account ->
            val token = newId() + newId()
            state.linkTokens[token] = LinkToken(account.id, "RESET")
            send(email, "email", "Reset your password: $LINK_HOST/set-password?token=$token&purpose=RESET", token)
        }
        // The same answer either way, so the reply doesn't tell whether the email is known.
        ok(OkResponse(message = "If an account uses $email, a reset link has been sent to it."))
    }

    get("api/mobile/set-password", public = true) { call ->
        val link = state.linkTokens[call.query["token"]]
        val account = state.account(link?.accountId)
        val valid = link != null && !link.used && link.purpose == call.query["purpose"]
        ok(TokenInfo(valid, account?.name.takeIf { valid }, account?.agentCode.takeIf { valid }))
    }

    post("api/mobile/set-password", public = true) { call ->
        val body = call.read<SetPasswordRequest>()
        val link = state.linkTokens[body.token]
        if (link == null || link.used || link.purpose != body.purpose) throw HttpError(400, "This link is invalid, already used or expired.")
        if (body.password.length < 8) throw HttpError(400, "Use at least 8 characters.")
        val account = state.account(link.accountId)!!
        link.used = true
        account.password = body.password
        account.mustChangePassword = false
        if (link.purpose == "ACTIVATION") account.status = "ACTIVE"
        ok(LoginResponse(state.signIn(account), state.agentDto(account)))
    }

    post("api/mobile/logout") { call ->
        state.tokens.values.removeAll { it == call.me.id }
        ok(OkResponse(message = "Logged out."))
    }

    post("api/mobile/auth/otp/send", public = true) { call ->
        val body = call.read<SendOtpRequest>()
        val mobile = body.mobile.orEmpty()
        if (!Regex("[6-9]\\d{9}").matches(mobile)) throw HttpError(400, "Please enter a valid 10-digit Indian mobile number.")
        val account = state.byMobile(mobile)
        val token = newId() + newId()
        val challenge = Challenge(mobile, sixDigits(), System.currentTimeMillis(), body.referralCode)
        state.challenges[token] = challenge
        send(mobile, "sms", "${challenge.code} is your Earn GALVIVEX login code.", challenge.code)
        ok(SendOtpResponse(
            success = true, challengeToken = token, isRegistered = account != null, channel = "sms",
            mobileMasked = maskMobile(mobile), emailMasked = account?.email?.let(::maskEmail),
            cooldownSeconds = OTP_COOLDOWN_SECONDS, message = "OTP sent to ${maskMobile(mobile)}",
        ))
    }

    post("api/mobile/auth/otp/resend", public = true) { call ->
        val body = call.read<SendOtpRequest>()
        val challenge = state.challenges[body.challengeToken]
        if (challenge == null || challenge.mobile != body.mobile) throw HttpError(400, "This code has expired. Please start again.")
        val wait = OTP_COOLDOWN_SECONDS - (System.currentTimeMillis() - challenge.sentAt) / 1000
        if (wait > 0) throw HttpError(429, "Please wait ${wait}s before requesting the code again.")
        val account = state.byMobile(challenge.mobile)
        val channel = if (body.channel == "email" && account != null) "email" else "sms"
        challenge.code = sixDigits()
        challenge.sentAt = System.currentTimeMillis()
        challenge.attempts = 0
        val to = if (channel == "email") account!!.email else challenge.mobile
        send(to, channel, "${challenge.code} is your Earn GALVIVEX login code.", challenge.code)
        ok(SendOtpResponse(
            success = true, challengeToken = body.challengeToken, isRegistered = account != null, channel = channel,
            mobileMasked = maskMobile(challenge.mobile), emailMasked = account?.email?.let(::maskEmail),
            cooldownSeconds = OTP_COOLDOWN_SECONDS,
            message = if (channel == "email") "OTP sent to ${maskEmail(to)}" else "OTP SMS sent to ${maskMobile(to)}",
        ))
    }

    post("api/mobile/auth/otp/verify", public = true) { call ->
        val body = call.read<VerifyOtpRequest>()
        val challenge = state.challenges[body.challengeToken]
            ?: return@post ok(VerifyOtpResponse(false, error = "This code has expired. Please request a new one."))
        if (challenge.code != body.code) {
            if (++challenge.attempts >= 5) state.challenges.remove(body.challengeToken)
            return@post ok(VerifyOtpResponse(false, error = "Incorrect verification code. Please try again."))
        }
        var account = state.byMobile(challenge.mobile)
        account?.let(::refuseUnverified)
        if (account == null) {
            val name = body.fullName?.trim()
            if (name.isNullOrEmpty()) return@post ok(VerifyOtpResponse(true, isNewUser = true))
            val referrer = (body.referralCode ?: challenge.referralCode)?.let { code -> state.accounts.firstOrNull { it.agentCode.equals(code, true) } }
            account = Account(newId(), "AGENT", name, "", challenge.mobile, agentCode = state.nextCode("EM"), referredBy = referrer?.agentCode)
            state.accounts += account
        }
        state.challenges.remove(body.challengeToken)
        ok(VerifyOtpResponse(true, token = state.signIn(account)))
    }

    post("api/mobile/register", public = true) { call ->
        val parts = call.parts()
        val text = { key: String -> parts[key]?.toString(Charsets.UTF_8)?.trim().orEmpty() }
        val name = text("name")
        val email = text("email")
        val mobile = text("mobile")
        if (name.length < 2 || !email.contains('@') || !Regex("\\d{10}").matches(mobile)) throw HttpError(400, "Please fill in your name, email and mobile.")
        val documents = kycDocuments(parts)
        if (state.accounts.any { it.type == "AGENT" && (it.email.equals(email, true) || it.mobile == mobile) }) {
            throw HttpError(409, "An agent account already uses this email or mobile.")
        }
        duplicateKyc(text("aadhaar_number"), text("pan_number"), null)?.let { throw HttpError(409, it.message!!) }
        val referrer = text("referral_code").takeIf { it.isNotEmpty() }?.let { code -> state.accounts.firstOrNull { it.agentCode.equals(code, true) } }
        state.accounts += Account(
            newId(), "AGENT", name, email, mobile, agentCode = state.nextCode("EM"), status = "PENDING_VERIFICATION",
            kycStatus = "PENDING", kycSubmittedAt = now(), referredBy = referrer?.agentCode,
            aadhaar = text("aadhaar_number").ifEmpty { null }, pan = text("pan_number").ifEmpty { null },
            documents = documents,
        )
        ok(OkResponse(message = "Thanks, $name. We will verify your documents and email you within 2 working days."))
    }

    post("api/kyc/check", public = true) { call ->
        val body = call.read<KycCheckRequest>()
        ok(duplicateKyc(body.aadhaarNumber, body.pan, null) ?: KycCheckResponse())
    }

    get("api/referral/check", public = true) { call ->
        val code = call.query["code"].orEmpty().trim()
        val referrer = state.accounts.firstOrNull { it.agentCode.equals(code, true) }
        ok(
            if (referrer == null) ReferralCheckResponse(false, error = "This referral code is not valid.")
            else ReferralCheckResponse(true, referrer.name, referrer.agentCode)
        )
    }

    get("api/mobile/payout-schedules", public = true) { ok(ScheduleChoices(state.schedules, state.scheduleTerms)) }

    post("api/mobile/publisher/register", public = true) { call ->
        val body = stubJson.decodeFromString<JsonObject>(call.text())
        val email = body.str("email")?.trim().orEmpty()
        val mobile = body.str("mobile")?.trim().orEmpty()
        if (!email.contains('@') || !Regex("\\d{10}").matches(mobile)) throw HttpError(400, "Please enter a valid email and 10-digit mobile.")
        if (state.accounts.any { it.type == "PUBLISHER" && it.email.equals(email, true) }) throw HttpError(409, "A publisher account already uses this email.")
        val pending = newId() + newId()
        val code = sixDigits()
        state.pendings[pending] = Pending(email, mobile, code)
        send(email, "email", "$code is your Earn GALVIVEX publisher verification code.", code)
        ok(PendingResponse(pending, email, "We sent a 6-digit code to $email."))
    }

    post("api/mobile/publisher/verify", public = true) { call ->
        val body = call.read<VerifyRequest>()
        val pending = state.pendings[body.pending] ?: throw HttpError(400, "Please start again.")
        if (pending.code != body.code) throw HttpError(400, "Incorrect code. Please check your email.")
        val verified = newId() + newId()
        pending.verified = verified
        ok(VerifiedResponse(verified, pending.email))
    }

    post("api/mobile/publisher/complete", public = true) { call ->
        val body = call.read<PublisherCompleteRequest>()
        val pending = state.pendings.values.firstOrNull { it.verified != null && it.verified == body.verified }
            ?: throw HttpError(400, "Please verify your email first.")
        when {
            body.name.trim().length < 2 -> throw HttpError(400, "Please enter your full name.")
            body.password.length < 8 -> throw HttpError(400, "Use at least 8 characters for the password.")
            body.password != body.confirm -> throw HttpError(400, "Passwords do not match.")
            !body.agree -> throw HttpError(400, "Please accept the publisher terms.")
        }
        val referrer = body.referralCode?.let { code -> state.accounts.firstOrNull { it.agentCode.equals(code, true) } }
        val account = Account(
            newId(), "PUBLISHER", body.name.trim(), pending.email, pending.mobile, body.password, state.nextCode("PB"),
            payoutSchedule = body.payoutSchedule, referredBy = referrer?.agentCode,
        )
        state.accounts += account
        state.pendings.values.remove(pending)
        ok(LoginResponse(state.signIn(account), state.agentDto(account)))
    }
}

/** The status rule that password and OTP sign-in share: an account still being verified is refused. */
private fun refuseUnverified(account: Account) {
    if (account.status == "PENDING_VERIFICATION") throw HttpError(403, "Your account is still being verified.")
}

/** The KYC photos' part names, as registerParts sends them; a form that lacks one is refused. */
internal fun kycDocuments(parts: Map<String, ByteArray>): List<String> {
    val documents = listOf("aadhaar_front", "aadhaar_back", "pan", "selfie")
    val missing = documents.filter { (parts[it]?.size ?: 0) == 0 }
    if (missing.isNotEmpty()) throw HttpError(400, "Please add a photo for: ${missing.joinToString()}.")
    return documents
}

/** Another account that holds this Aadhaar number or PAN, as the refusal the API gives. */
internal fun StubBackend.duplicateKyc(aadhaar: String?, pan: String?, except: String?): KycCheckResponse? {
    val others = state.accounts.filter { it.id != except }
    return when {
        !aadhaar.isNullOrBlank() && others.any { it.aadhaar == aadhaar } ->
            KycCheckResponse("AADHAAR", "This Aadhaar is already registered with another account.")
        !pan.isNullOrBlank() && others.any { it.pan.equals(pan, true) } ->
            KycCheckResponse("PAN", "This PAN is already registered with another account.")
        else -> null
    }
}

/** Approves a registered agent's documents and emails the activation link, as the back office does. */
fun StubBackend.approveRegistration(email: String): String = edit {
    val account = accounts.first { it.email.equals(email, true) && it.status == "PENDING_VERIFICATION" }
    account.kycStatus = "VERIFIED"
    val token = newId() + newId()
    linkTokens[token] = LinkToken(account.id, "ACTIVATION")
    token
}.also { send(email, "email", "Your agent account is approved. Set your password: $LINK_HOST/set-password?token=$it&purpose=ACTIVATION", it) }
