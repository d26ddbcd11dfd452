// The stand-in backend's home, campaign catalogue, applications, tracking links and the ads
// config that the ad banner reads.
package stubs

import `in`.galvivex.earn.data.ApplicationDto
import `in`.galvivex.earn.data.CampaignCard
import `in`.galvivex.earn.data.CampaignDetail
import `in`.galvivex.earn.data.CampaignDetailResponse
import `in`.galvivex.earn.data.CampaignStats
import `in`.galvivex.earn.data.CampaignsResponse
import `in`.galvivex.earn.data.HomeAgent
import `in`.galvivex.earn.data.HomeResponse
import `in`.galvivex.earn.data.LeadCounts
import `in`.galvivex.earn.data.LinkDto
import `in`.galvivex.earn.data.LinkRequest
import `in`.galvivex.earn.data.LinkResponse
import `in`.galvivex.earn.data.MemberRef
import `in`.galvivex.earn.data.OkResponse
import `in`.galvivex.earn.data.StartRequest
import `in`.galvivex.earn.data.StartResponse

internal fun State.card(c: Campaign, a: Account) = CampaignCard(
    c.id, c.name, c.vendorName, categories.firstOrNull { it.slug == c.category }?.name ?: c.category,
    payoutPaise = c.payoutPaise, endDate = c.endDate,
    applicationStatus = applications.firstOrNull { it.accountId == a.id && it.campaignId == c.id }?.status,
)

internal fun counts(leads: List<Lead>) = LeadCounts(
    leads.size, leads.count { it.status == "PENDING" }, leads.count { it.status == "APPROVED" }, leads.count { it.status == "REJECTED" },
)

internal fun StubBackend.campaignRoutes() {
    get("api/mobile/home") { call ->
        val me = call.me
        ok(with(state) {
            HomeResponse(
                banners = banners,
                pendingPaise = pendingPaise(me),
                paidPaise = paid(me),
                availablePaise = available(me),
                categories = categories,
                popular = campaigns.filter { it.popular && it.isOpen }.map { card(it, me) },
                leads = counts(leads.filter { it.accountId == me.id }),
                activeTeamMembers = members.count { it.ownerId == me.id && it.status == "ACTIVE" },
                agent = HomeAgent(me.name, me.agentCode, me.kycStatus),
                socialLinks = socialLinks,
                unreadNotifications = notifications.count { it.accountId == me.id && !it.read },
            )
        })
    }

    get("api/mobile/campaigns") { call ->
        val category = call.query["category"]
        val list = state.campaigns.filter { category == null || it.category == category || state.categories.any { c -> c.slug == it.category && c.name == category } }
        ok(CampaignsResponse(list.map { state.card(it, call.me) }))
    }

    get("api/mobile/campaigns/{id}") { call ->
        val c = state.campaign(call.params[0]) ?: throw HttpError(404, "This campaign is no longer available.")
        ok(detail(c, call.me))
    }

    post("api/mobile/campaigns/{id}/apply") { call ->
        val me = call.me
        val c = state.campaign(call.params[0]) ?: throw HttpError(404, "This campaign is no longer available.")
        val blocker = applyBlocker(c, me)
        if (blocker != null) throw HttpError(409, blocker)
        state.applications.removeAll { it.accountId == me.id && it.campaignId == c.id }
        state.applications += Application(me.id, c.id, "PENDING")
        ok(OkResponse(message = "Application sent. We will review it within 2 working days."))
    }

    post("api/mobile/campaigns/{id}/link") { call ->
        val me = call.me
        val c = state.campaign(call.params[0]) ?: throw HttpError(404, "This campaign is no longer available.")
        if (state.applications.none { it.accountId == me.id && it.campaignId == c.id && it.status == "APPROVED" }) {
            throw HttpError(403, "Your application for this campaign is not approved yet.")
        }
        val memberId = call.read<LinkRequest>().teamMemberId
        val member = memberId?.let { id -> state.members.firstOrNull { it.id == id && it.ownerId == me.id } ?: throw HttpError(404, "That team member is not in your team.") }
        if (member != null && !c.teamLinksEnabled) throw HttpError(403, "This campaign has no team links.")
        ok(LinkResponse(linkFor(c, me, member)))
    }

    post("api/mobile/campaigns/{id}/start") { call ->
        val me = call.me
        val c = state.campaign(call.params[0]) ?: throw HttpError(404, "This campaign is no longer available.")
        val body = call.read<StartRequest>()
        if (me.type != "PUBLISHER" || c.planId == null || body.planId != c.planId) throw HttpError(403, "This campaign can't be started from your account.")
        if (!body.accept) throw HttpError(400, "Please accept the campaign terms.")
        ok(StartResponse(true, "Your link is ready. Share it to start earning.", linkFor(c, me, null)))
    }

    // A visit to an issued tracking link counts a click for it.
    get("r/{code}", public = true) { call ->
        val link = "$url/${call.path}".takeIf { it in state.links.values } ?: throw HttpError(404, "This link is not valid.")
        state.clicks.merge(link, 1, Int::plus)
        Reply(200, "text/html; charset=utf-8", "<html><body><p>Taking you to the partner's page…</p></body></html>".toByteArray())
    }

    get("api/advertisements/config", public = true) {
        state.adsConfigFetches++
        ok(state.ads)
    }
}

/** The account's own link for [c], or a team member's: the same URL every time it is asked for. */
private fun StubBackend.linkFor(c: Campaign, me: Account, member: Member?): String {
    val key = "${me.id}/${c.id}/${member?.id}"
    return state.links.getOrPut(key) { "$url/r/${(member?.memberCode ?: me.agentCode).lowercase()}-${c.id}" }
}

/** Why [a] may not apply to [c] now, or null when it may. */
private fun StubBackend.applyBlocker(c: Campaign, a: Account): String? {
    val existing = state.applications.firstOrNull { it.accountId == a.id && it.campaignId == c.id }
    return when {
        a.type == "PUBLISHER" -> "Publishers start campaigns from their plan instead of applying."
        !c.isOpen -> "This campaign is not taking applications right now."
        a.kycStatus != "VERIFIED" -> "Complete your KYC to apply for campaigns."
        existing?.status == "PENDING" -> "Your application is under review."
        existing?.status == "APPROVED" -> "You are already approved for this campaign."
        else -> null
    }
}

private fun StubBackend.detail(c: Campaign, me: Account): CampaignDetailResponse {
    val app = state.applications.firstOrNull { it.accountId == me.id && it.campaignId == c.id }
    val mine = state.leads.filter { it.accountId == me.id && it.campaignId == c.id }
    val links = state.links.filterKeys { it.startsWith("${me.id}/${c.id}/") }.map { (key, url) ->
        val member = state.members.firstOrNull { it.id == key.substringAfterLast('/') }
        LinkDto(url, member?.let { MemberRef(it.id, it.name, it.memberCode) }, state.clicks[url] ?: 0)
    }
    val blocker = applyBlocker(c, me)
    return CampaignDetailResponse(
        campaign = CampaignDetail(
            c.id, c.name, c.vendorName, state.categories.firstOrNull { it.slug == c.category }?.name ?: c.category,
            description = c.description, qualification = c.qualification, terms = c.terms, payoutPaise = c.payoutPaise,
            startDate = c.startDate, endDate = c.endDate, isOpen = c.isOpen, teamLinksEnabled = c.teamLinksEnabled,
            bonusAfterLeads = c.bonusAfterLeads, bonusPerLeadPaise = c.bonusPerLeadPaise,
        ),
        application = app?.let { ApplicationDto(c.id + "-" + me.id, it.status, it.reason, it.reviewedAt) },
        canGenerateLinks = me.type == "AGENT" && app?.status == "APPROVED",
        teamMembers = if (c.teamLinksEnabled) state.members.filter { it.ownerId == me.id && it.status == "ACTIVE" }.map { MemberRef(it.id, it.name, it.memberCode) } else emptyList(),
        links = links,
        canApply = blocker == null,
        applyBlocker = blocker,
        supportPath = if (app?.status == "REJECTED") "/support/new?campaign=${c.id}" else null,
        milestones = c.milestones,
        stats = CampaignStats(links.sumOf { it.clicks }, mine.size, mine.count { it.status == "PENDING" }, mine.count { it.status == "APPROVED" }, mine.count { it.status == "REJECTED" }),
        planId = c.planId,
        canStart = me.type == "PUBLISHER" && c.planId != null && links.isEmpty(),
    )
}
