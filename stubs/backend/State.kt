// The stand-in backend's data: what stubs/seed.json holds and what requests add to it.
package stubs

import `in`.galvivex.earn.data.AgentDto
import `in`.galvivex.earn.data.AppVersion
import `in`.galvivex.earn.data.ApplicationStateDto
import `in`.galvivex.earn.data.Banner
import `in`.galvivex.earn.data.Category
import `in`.galvivex.earn.data.ChatHistoryMessage
import `in`.galvivex.earn.data.DeviceTokenRequest
import `in`.galvivex.earn.data.MilestoneDto
import `in`.galvivex.earn.data.ScheduleOption
import `in`.galvivex.earn.data.SkillsResponse
import `in`.galvivex.earn.data.SocialLinkDto
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.util.UUID
import kotlin.random.Random

@Serializable
class Account(
    val id: String,
    var type: String,
    var name: String,
    var email: String,
    var mobile: String,
    var password: String? = null,
    var agentCode: String,
    var status: String = "ACTIVE",
    var kycStatus: String = "NOT_SUBMITTED",
    var kycSubmittedAt: String? = null,
    var kycReason: String? = null,
    var mustChangePassword: Boolean = false,
    var payoutSchedule: String? = null,
    var referredBy: String? = null,
    var joinedAt: String = now(),
    var upi: String? = null,
    var aadhaar: String? = null,
    var pan: String? = null,
    var linkedId: String? = null,
    var application: ApplicationStateDto? = null,
    var documents: List<String> = emptyList(),
)

@Serializable
class Campaign(
    val id: String,
    val name: String,
    val vendorName: String,
    val category: String,
    val payoutPaise: Int,
    val description: String? = null,
    val qualification: String? = null,
    val terms: String? = null,
    val isOpen: Boolean,
    val teamLinksEnabled: Boolean,
    val startDate: String? = null,
    val endDate: String? = null,
    val popular: Boolean = false,
    val bonusAfterLeads: Int? = null,
    val bonusPerLeadPaise: Int? = null,
    val milestones: List<MilestoneDto> = emptyList(),
    val planId: String? = null,
) {
    /** The name as a URL slug, as links to a campaign carry it: "Zenith Demat" → "zenith-demat". */
    val slug get() = name.lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-')
}

@Serializable
class Application(val accountId: String, val campaignId: String, var status: String, var reason: String? = null, var reviewedAt: String? = null)

@Serializable
class Member(val id: String, val ownerId: String, var name: String, val memberCode: String, val mobile: String, var status: String = "ACTIVE")

@Serializable
class Lead(
    val id: String,
    val accountId: String,
    val campaignId: String,
    val customerName: String,
    val mobile: String,
    var status: String,
    var vendorStage: String? = null,
    var rejectionReason: String? = null,
    val teamMemberId: String? = null,
    var creditedPaise: Int? = null,
    val submittedAt: String,
    var updatedAt: String,
) {
    /** The reference the agent sees: "l2" → "LD00002". */
    val ref get() = "LD" + id.removePrefix("l").padStart(5, '0')
}

@Serializable
class Withdrawal(val accountId: String, val ref: String, val amountPaise: Int, var status: String, val createdAt: String, val utr: String? = null, val cycleLabel: String? = null)

@Serializable
class Notice(
    val accountId: String,
    val title: String,
    val body: String,
    val campaignId: String? = null,
    val link: String? = null,
    var id: String = "",
    var read: Boolean = false,
)

@Serializable
class Seed(
    val accounts: List<Account>,
    val categories: List<Category>,
    val campaigns: List<Campaign>,
    val applications: List<Application> = emptyList(),
    val members: List<Member> = emptyList(),
    val leads: List<Lead> = emptyList(),
    val withdrawals: List<Withdrawal> = emptyList(),
    val notifications: List<Notice> = emptyList(),
    val banners: List<Banner> = emptyList(),
    val socialLinks: List<SocialLinkDto> = emptyList(),
    val schedules: List<ScheduleOption> = emptyList(),
    val scheduleTerms: List<String> = emptyList(),
    val minPayoutPaise: Int = 0,
    val appVersion: AppVersion? = null,
    val ads: JsonObject = JsonObject(emptyMap()),
    val skills: SkillsResponse = SkillsResponse(),
)

class Challenge(val mobile: String, var code: String, var sentAt: Long, val referralCode: String?, var attempts: Int = 0)
class LinkToken(val accountId: String, val purpose: String, var used: Boolean = false)
class Pending(val email: String, val mobile: String, val code: String, var verified: String? = null)
class Ticket(val id: String, val ref: String, val accountId: String, val subject: String, val category: String, val description: String, var status: String, val createdAt: String, val messages: MutableList<TicketMessage>)
class TicketMessage(val id: String, val fromAgent: Boolean, val body: String, val createdAt: String)
class ChatSession(val id: String, val ref: String, val accountId: String, var language: String, var state: String, var agentName: String? = null, val messages: MutableList<ChatHistoryMessage> = mutableListOf(), var readSeq: Long = 0, var rating: String? = null, var comment: String? = null)

fun now(): String = OffsetDateTime.now(ZoneOffset.ofHoursMinutes(5, 30)).withNano(0).toString()
fun newId(): String = UUID.randomUUID().toString().take(8)
fun sixDigits(): String = Random.nextInt(100000, 1000000).toString()

/** "9876543210" → "+91 98*** **10", as the app masks it too. */
fun maskMobile(m: String) = "+91 ${m.take(2)}*** **${m.takeLast(2)}"
fun maskEmail(e: String) = e.substringBefore('@').take(2) + "***@" + e.substringAfter('@')

class State(seed: Seed) {
    val accounts = seed.accounts.toMutableList()
    val categories = seed.categories
    val campaigns = seed.campaigns
    val applications = seed.applications.toMutableList()
    val members = seed.members.toMutableList()
    val leads = seed.leads.toMutableList()
    val withdrawals = seed.withdrawals.toMutableList()
    val notifications = seed.notifications.onEachIndexed { i, n -> n.id = "n${i + 1}" }.toMutableList()
    val banners = seed.banners
    val socialLinks = seed.socialLinks
    val schedules = seed.schedules
    val scheduleTerms = seed.scheduleTerms
    val minPayoutPaise = seed.minPayoutPaise
    var appVersion = seed.appVersion
    var ads = seed.ads
    val skills = seed.skills
    val tokens = mutableMapOf<String, String>()
    val challenges = mutableMapOf<String, Challenge>()
    val linkTokens = mutableMapOf<String, LinkToken>()
    val pendings = mutableMapOf<String, Pending>()
    val links = mutableMapOf<String, String>()
    /** Visits to each issued link, by its URL. */
    val clicks = mutableMapOf<String, Int>()
    val deviceTokens = mutableMapOf<String, MutableList<DeviceTokenRequest>>()
    val tickets = mutableListOf<Ticket>()
    val chats = mutableListOf<ChatSession>()
    var adsConfigFetches = 0
    private var counter = 100 + accounts.size

    fun accountFor(token: String?) = tokens[token]?.let { id -> accounts.firstOrNull { it.id == id } }
    fun account(id: String?) = accounts.firstOrNull { it.id == id }
    /** The account that holds [mobile]: the agent one where a person has both. */
    fun byMobile(mobile: String) = accounts.filter { it.mobile == mobile }.minByOrNull { it.type != "AGENT" }
    fun campaign(idOrSlug: String) = campaigns.firstOrNull { it.id == idOrSlug || it.slug == idOrSlug }
    fun nextCode(prefix: String) = "$prefix${100000 + ++counter}"

    fun signIn(account: Account): String = UUID.randomUUID().toString().also { tokens[it] = account.id }

    fun notify(accountId: String, title: String, body: String, campaignId: String? = null, link: String? = null) {
        notifications += Notice(accountId, title, body, campaignId, link, id = "n${notifications.size + 1}")
    }

    fun agentDto(a: Account) = AgentDto(
        id = a.id, name = a.name, agentCode = a.agentCode, email = a.email, mobileMasked = maskMobile(a.mobile),
        status = a.status, kycStatus = a.kycStatus, mobile = a.mobile, joinedAt = a.joinedAt, displayName = a.name,
        accountType = a.type, hasLinkedAccount = a.linkedId != null, payoutSchedule = a.payoutSchedule,
    )

    /** The other account of the same person (same email or mobile, the other type), if any. */
    fun twin(a: Account) = account(a.linkedId)
        ?: accounts.firstOrNull { it.id != a.id && it.type != a.type && (it.email.equals(a.email, true) || it.mobile == a.mobile) }

    /** Paise credited for approved leads, less what is paid out or on its way. */
    fun credited(a: Account) = leads.filter { it.accountId == a.id && it.status == "APPROVED" }.sumOf { it.creditedPaise ?: 0 }
    fun pendingPaise(a: Account) = leads.filter { it.accountId == a.id && it.status == "PENDING" }.sumOf { campaign(it.campaignId)?.payoutPaise ?: 0 }
    fun paid(a: Account) = withdrawals.filter { it.accountId == a.id && it.status == "PAID" }.sumOf { it.amountPaise }
    fun reserved(a: Account) = withdrawals.filter { it.accountId == a.id && it.status != "PAID" && it.status != "FAILED" }.sumOf { it.amountPaise }
    fun available(a: Account) = credited(a) + referralEarned(a) - paid(a) - reserved(a)
    fun referred(a: Account) = accounts.filter { it.referredBy == a.agentCode }
    fun referralEarned(a: Account) = referred(a).sumOf { credited(it) } / 10
}
