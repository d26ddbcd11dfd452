// The stand-in backend's team, linked accounts (agent and publisher), KYC, profile, referrals,
// digital skills and the app's latest version.
package stubs

import `in`.galvivex.earn.data.AccountsResponse
import `in`.galvivex.earn.data.AddMemberRequest
import `in`.galvivex.earn.data.AgreeRequest
import `in`.galvivex.earn.data.ApplicationStateDto
import `in`.galvivex.earn.data.CurrentAccountDto
import `in`.galvivex.earn.data.KycState
import `in`.galvivex.earn.data.LoginResponse
import `in`.galvivex.earn.data.MeResponse
import `in`.galvivex.earn.data.OkResponse
import `in`.galvivex.earn.data.OtherAccountDto
import `in`.galvivex.earn.data.PasswordRequest
import `in`.galvivex.earn.data.ReferralResponse
import `in`.galvivex.earn.data.Referred
import `in`.galvivex.earn.data.Restriction
import `in`.galvivex.earn.data.TeamResponse
import `in`.galvivex.earn.data.Member as MemberDto

internal fun StubBackend.accountRoutes() {
    get("api/mobile/me") { call ->
        val me = call.me
        ok(MeResponse(
            state.agentDto(me),
            listOfNotNull(Restriction("PAYOUTS", "Payouts start once your KYC is verified.").takeIf { me.kycStatus != "VERIFIED" && me.type == "AGENT" }),
            state.notifications.count { it.accountId == me.id && !it.read },
            KycState(me.kycStatus, me.kycSubmittedAt, me.kycReason),
        ))
    }

    get("api/mobile/team") { call ->
        ok(TeamResponse(state.members.filter { it.ownerId == call.me.id }.map { m ->
            val theirs = state.leads.filter { it.teamMemberId == m.id }
            MemberDto(m.id, m.name, m.memberCode, maskMobile(m.mobile), m.mobile, m.status,
                theirs.count { it.status == "PENDING" }, theirs.count { it.status == "APPROVED" }, theirs.count { it.status == "REJECTED" })
        }))
    }

    post("api/mobile/team") { call ->
        val me = call.me
        val body = call.read<AddMemberRequest>()
        if (me.type != "AGENT") throw HttpError(403, "Only agents can build a team.")
        if (body.name.trim().length < 2) throw HttpError(400, "Please enter the member's name.")
        if (!Regex("[6-9]\\d{9}").matches(body.mobile)) throw HttpError(400, "Please enter a valid 10-digit mobile number.")
        if (state.members.any { it.ownerId == me.id && it.mobile == body.mobile }) throw HttpError(409, "This mobile is already in your team.")
        val n = state.members.count { it.ownerId == me.id } + 1
        state.members += Member("m${state.members.size + 1}", me.id, body.name.trim(), "${me.agentCode}-${n.toString().padStart(2, '0')}", body.mobile)
        ok(OkResponse(message = "${body.name.trim()} is added to your team."))
    }

    get("api/mobile/accounts") { call ->
        val me = call.me
        val twin = state.twin(me)
        val linked = twin != null && me.linkedId == twin.id
        ok(AccountsResponse(
            CurrentAccountDto(me.type, me.agentCode),
            twin?.takeIf { linked }?.let { OtherAccountDto(it.type, it.agentCode, it.status, it.kycStatus, it.status == "ACTIVE") },
            me.application,
            canCreatePublisher = me.type == "AGENT" && twin == null,
            canApplyAgent = me.type == "PUBLISHER" && twin == null && me.application == null,
            reusableKycStatus = me.kycStatus.takeIf { me.type == "PUBLISHER" && it == "VERIFIED" },
            canLinkExisting = twin != null && !linked,
        ))
    }

    post("api/mobile/accounts/switch") { call ->
        val me = call.me
        val other = state.account(me.linkedId) ?: throw HttpError(409, "No linked account to switch to.")
        if (other.status != "ACTIVE") throw HttpError(409, "Your ${other.type.lowercase()} account is not active yet.")
        ok(LoginResponse(state.signIn(other), state.agentDto(other)))
    }

    post("api/mobile/accounts/link") { call ->
        val me = call.me
        val twin = state.twin(me)?.takeIf { me.linkedId == null } ?: throw HttpError(409, "There is no account to link.")
        if (twin.password != call.read<PasswordRequest>().password) throw HttpError(400, "That password is not correct for your ${twin.type.lowercase()} account.")
        me.linkedId = twin.id
        twin.linkedId = me.id
        ok(OkResponse(message = "Accounts linked. You can switch between them now."))
    }

    post("api/mobile/accounts/publisher") { call ->
        val me = call.me
        if (me.type != "AGENT" || state.twin(me) != null) throw HttpError(409, "You already have a publisher account.")
        if (!call.read<AgreeRequest>().agree) throw HttpError(400, "Please accept the publisher terms.")
        val publisher = Account(newId(), "PUBLISHER", me.name, me.email, me.mobile, me.password, state.nextCode("PB"), linkedId = me.id, payoutSchedule = me.payoutSchedule)
        state.accounts += publisher
        me.linkedId = publisher.id
        ok(LoginResponse(state.signIn(publisher), state.agentDto(publisher)))
    }

    post("api/mobile/accounts/agent-application") { call ->
        val me = call.me
        val parts = call.parts()
        if (me.type != "PUBLISHER") throw HttpError(409, "You are already an agent.")
        val documents = kycDocuments(parts)
        val aadhaar = parts["aadhaar_number"]?.toString(Charsets.UTF_8)?.trim()
        val pan = parts["pan_number"]?.toString(Charsets.UTF_8)?.trim()
        duplicateKyc(aadhaar, pan, me.id)?.let { throw HttpError(409, it.message!!) }
        me.aadhaar = aadhaar ?: me.aadhaar
        me.pan = pan ?: me.pan
        me.documents = documents
        me.application = ApplicationStateDto("PENDING", submittedAt = now())
        ok(OkResponse(message = "Application sent. We will review your documents within 2 working days."))
    }

    post("api/mobile/kyc/copy") { call ->
        val me = call.me
        if (me.type != "PUBLISHER" || me.kycStatus != "VERIFIED" || me.application != null) throw HttpError(409, "No verified KYC to reuse.")
        me.application = ApplicationStateDto("PENDING", "Sent with the KYC of ${me.agentCode}.", now())
        ok(OkResponse(message = "Application sent with your verified KYC."))
    }

    get("api/mobile/referral") { call ->
        val me = call.me
        val referred = state.referred(me)
        ok(ReferralResponse(
            me.agentCode, "$LINK_HOST/join?ref=${me.agentCode}", referred.size, state.referralEarned(me),
            referred.sortedByDescending { it.joinedAt }.take(10).map { Referred(it.name, it.type, it.status, it.joinedAt) },
        ))
    }

    get("api/mobile/skills") { call ->
        val me = call.me
        ok(state.skills.copy(earnedPaise = state.referralEarned(me), availablePaise = 0, paidPaise = 0))
    }

    get("api/mobile/app-version", public = true) {
        val v = state.appVersion ?: throw HttpError(404, "No release.")
        ok(v.copy(apkUrl = url + v.apkUrl))
    }
}
