// The stand-in backend's leads, wallet and payout schedule, notifications and device tokens.
// Leads arrive from vendors; [addLead] and [creditLead] play the vendor's part.
package stubs

import `in`.galvivex.earn.data.CampaignFilterItem
import `in`.galvivex.earn.data.DeviceTokenRequest
import `in`.galvivex.earn.data.HistoryRow
import `in`.galvivex.earn.data.LeadCampaign
import `in`.galvivex.earn.data.LeadDetail
import `in`.galvivex.earn.data.LeadHistory
import `in`.galvivex.earn.data.LeadItem
import `in`.galvivex.earn.data.LeadsResponse
import `in`.galvivex.earn.data.Limits
import `in`.galvivex.earn.data.MemberRef
import `in`.galvivex.earn.data.NotificationDto
import `in`.galvivex.earn.data.NotificationsResponse
import `in`.galvivex.earn.data.OkResponse
import `in`.galvivex.earn.data.PayoutMethodDto
import `in`.galvivex.earn.data.PayoutScheduleInfo
import `in`.galvivex.earn.data.ScheduleRequest
import `in`.galvivex.earn.data.Txn
import `in`.galvivex.earn.data.WalletResponse
import `in`.galvivex.earn.data.WithdrawalDto
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId

private const val PAGE_SIZE = 20
private val IST = ZoneId.of("Asia/Kolkata")

private fun day(iso: String): LocalDate = OffsetDateTime.parse(iso).atZoneSameInstant(IST).toLocalDate()

internal fun State.payoutInfo(a: Account): PayoutScheduleInfo {
    val option = schedules.firstOrNull { it.value == a.payoutSchedule }
    val today = LocalDate.now(IST)
    val next = when (option?.value) {
        "WEEKLY" -> today.plusDays((8 - today.dayOfWeek.value).toLong())
        "FORTNIGHTLY" -> if (today.dayOfMonth < 16) today.withDayOfMonth(16) else today.plusMonths(1).withDayOfMonth(1)
        "MONTHLY" -> today.plusMonths(1).withDayOfMonth(1)
        else -> null
    }
    return PayoutScheduleInfo(
        option?.value, option?.title, option?.`when`, next?.let { "Next payout on ${it.dayOfMonth} ${it.month.name.lowercase().replaceFirstChar(Char::uppercase)}" },
        minPayoutPaise, schedules, scheduleTerms,
    )
}

internal fun StubBackend.moneyRoutes() {
    get("api/mobile/leads") { call ->
        val q = call.query
        val mine = state.leads.filter { it.accountId == call.me.id }
        val from = q["from"]?.takeIf { it.isNotBlank() }?.let(LocalDate::parse)
        val to = q["to"]?.takeIf { it.isNotBlank() }?.let(LocalDate::parse)
        val text = q["q"]?.trim()?.lowercase().orEmpty()
        // Counts follow every filter but the status, so each status chip shows what it would list.
        val filtered = mine.filter { lead ->
            (q["campaign"].isNullOrBlank() || lead.campaignId == q["campaign"]) &&
                (from == null || !day(lead.submittedAt).isBefore(from)) &&
                (to == null || !day(lead.submittedAt).isAfter(to)) &&
                (text.isEmpty() || listOf(lead.customerName, lead.mobile, lead.ref).any { it.lowercase().contains(text) })
        }
        val status = q["status"]?.uppercase()?.takeIf { it.isNotBlank() && it != "ALL" }
        val page = q["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val items = filtered.filter { status == null || it.status == status }.sortedByDescending { it.submittedAt }
            .drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE)
        ok(LeadsResponse(
            counts(filtered),
            items.map { lead ->
                val c = state.campaign(lead.campaignId)!!
                LeadItem(
                    lead.id, lead.ref, c.name, c.category, lead.customerName, maskMobile(lead.mobile), lead.mobile,
                    state.members.firstOrNull { it.id == lead.teamMemberId }?.name, lead.status, lead.rejectionReason,
                    lead.submittedAt, lead.updatedAt, lead.vendorStage,
                    payoutPaise = lead.creditedPaise ?: c.payoutPaise.takeIf { lead.status == "PENDING" },
                    payoutNote = if (lead.status == "PENDING") "Expected" else null,
                )
            },
            page,
            mine.map { it.campaignId }.distinct().mapNotNull(state::campaign).map { CampaignFilterItem(it.id, it.name) },
        ))
    }

    get("api/mobile/leads/{id}") { call ->
        val lead = state.leads.firstOrNull { it.id == call.params[0] && it.accountId == call.me.id } ?: throw HttpError(404, "Lead not found.")
        val c = state.campaign(lead.campaignId)!!
        val member = state.members.firstOrNull { it.id == lead.teamMemberId }
        val history = listOfNotNull(
            LeadHistory("SUBMITTED", "Lead submitted", at = lead.submittedAt),
            lead.vendorStage?.takeIf { lead.status == "PENDING" }?.let { LeadHistory("PENDING", it, at = lead.updatedAt) },
            when (lead.status) {
                "APPROVED" -> LeadHistory("APPROVED", "Approved by ${c.vendorName}", lead.vendorStage, lead.updatedAt)
                "REJECTED" -> LeadHistory("REJECTED", "Rejected by ${c.vendorName}", lead.rejectionReason, lead.updatedAt)
                else -> null
            },
        )
        ok(LeadDetail(
            lead.id, lead.ref, null, lead.status, lead.vendorStage, lead.rejectionReason,
            LeadCampaign(c.id, c.name, c.id.uppercase(), c.category, qualification = c.qualification),
            lead.customerName, lead.mobile, member?.let { MemberRef(it.id, it.name, it.memberCode) }, "LINK",
            expectedPayoutPaise = c.payoutPaise, creditedPaise = lead.creditedPaise,
            payoutText = lead.creditedPaise?.let { "Credited to your wallet" } ?: if (lead.status == "REJECTED") "No payout" else "Paid once approved",
            submittedAt = lead.submittedAt, updatedAt = lead.updatedAt, history = history,
            supportPath = if (lead.status == "REJECTED") "/support/new?lead=${lead.id}" else null,
        ))
    }

    get("api/mobile/wallet") { call -> ok(wallet(call.me)) }

    get("api/mobile/wallet/schedule") { call -> ok(state.payoutInfo(call.me)) }

    post("api/mobile/wallet/schedule") { call ->
        val value = call.read<ScheduleRequest>().schedule
        val option = state.schedules.firstOrNull { it.value == value } ?: throw HttpError(400, "Please choose one of the schedules.")
        call.me.payoutSchedule = option.value
        ok(OkResponse(message = "Payouts are now ${option.title.lowercase()}: ${option.`when`}."))
    }

    get("api/mobile/notifications") { call ->
        ok(NotificationsResponse(state.notifications.filter { it.accountId == call.me.id }.reversed().map {
            NotificationDto(it.id, it.read, it.title, it.body, campaignSlug = state.campaign(it.campaignId ?: "")?.slug, campaignId = it.campaignId, link = it.link)
        }))
    }

    post("api/mobile/notifications") { call ->
        state.notifications.filter { it.accountId == call.me.id }.forEach { it.read = true }
        ok(OkResponse())
    }

    post("api/mobile/device-token") { call ->
        val body = call.read<DeviceTokenRequest>()
        if (body.token.isBlank()) throw HttpError(400, "Missing token.")
        val list = state.deviceTokens.getOrPut(call.me.id) { mutableListOf() }
        // A device keeps one token: a new one replaces the one it had.
        list.removeAll { it.token == body.token || (body.deviceName != null && it.deviceName == body.deviceName) }
        list += body
        ok(OkResponse())
    }
}

private fun StubBackend.wallet(me: Account): WalletResponse = with(state) {
    val credited = leads.filter { it.accountId == me.id && it.status == "APPROVED" && it.creditedPaise != null }
    val today = LocalDate.now(IST)
    val earnedSince = { start: LocalDate -> credited.filter { !day(it.updatedAt).isBefore(start) }.sumOf { it.creditedPaise!! } }
    val mine = withdrawals.filter { it.accountId == me.id }
    val txns = credited.map { Txn("T" + it.id, "LEAD_CREDIT", "AVAILABLE", it.creditedPaise!!, it.updatedAt, "${campaign(it.campaignId)?.name}: ${it.customerName}") } +
        mine.map { Txn(it.ref, "WITHDRAWAL", if (it.status == "PAID") "PAID" else "RESERVED", -it.amountPaise, it.createdAt, it.cycleLabel) }
    val history = (credited.map {
        HistoryRow("CREDIT", campaign(it.campaignId)?.name ?: "Lead", it.creditedPaise!!, "Lead ${it.customerName} approved", "T" + it.id, it.updatedAt, it.id)
    } + mine.map {
        HistoryRow("DEBIT", "Payout to UPI", it.amountPaise, "Withdrawal ${it.ref}" + (it.utr?.let { utr -> " · UTR $utr" } ?: ""), it.ref, it.createdAt)
    }).sortedByDescending { it.createdAt }
    val available = available(me)
    WalletResponse(
        availablePaise = available.coerceAtLeast(0), balanceNegativePaise = (-available).coerceAtLeast(0),
        pendingPaise = pendingPaise(me), reservedPaise = reserved(me), paidPaise = paid(me),
        limits = Limits(minPayoutPaise, 5000000), kycVerified = me.kycStatus == "VERIFIED",
        payoutMethod = me.upi?.let { PayoutMethodDto(it.take(2) + "***@" + it.substringAfter('@'), "VERIFIED") },
        kycStatus = me.kycStatus,
        withdrawals = mine.map { WithdrawalDto(it.ref, it.amountPaise, it.status, it.createdAt, it.utr, cycleLabel = it.cycleLabel) },
        transactions = txns, history = history, payoutSchedule = payoutInfo(me),
        balancePaise = available, totalEarnedPaise = credited(me) + referralEarned(me),
        todayEarnedPaise = earnedSince(today), weekEarnedPaise = earnedSince(today.minusDays(6)),
        monthEarnedPaise = earnedSince(today.withDayOfMonth(1)), yearEarnedPaise = earnedSince(today.withDayOfYear(1)),
        tasksDone = credited.size, todayTasksDone = credited.count { day(it.updatedAt) == today },
        referredUsers = referred(me).size, referralSharePaise = referralEarned(me),
        referralSharePct = if (referred(me).isEmpty()) 0 else 10,
    )
}

/** A vendor reports a new lead for [accountId] on [campaignId]; returns its id. */
fun StubBackend.addLead(accountId: String, campaignId: String, customer: String, mobile: String, memberId: String? = null): String = edit {
    val id = "l${leads.size + 1}"
    leads += Lead(id, accountId, campaignId, customer, mobile, "PENDING", "Submitted to vendor", teamMemberId = memberId, submittedAt = now(), updatedAt = now())
    id
}

/** The vendor approves a lead: its payout is credited to the wallet and the agent is told. */
fun StubBackend.creditLead(id: String) = edit {
    val lead = leads.first { it.id == id }
    val c = campaign(lead.campaignId)!!
    lead.status = "APPROVED"
    lead.creditedPaise = c.payoutPaise
    lead.updatedAt = now()
    notify(lead.accountId, "Lead approved", "${lead.customerName}'s ${c.name} lead is approved.", link = "/lead/$id")
}
