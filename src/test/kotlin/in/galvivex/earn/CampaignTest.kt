/*
 * UI tests of the signed-in home and its categories, of campaign details, of tracking links for
 * the agent and a team member, of applying and re-applying after a rejection, of a publisher's
 * link, and of the ad banner's config cache. The ads helper swaps the stub's ads config and then,
 * by reflection, either clears the banner's cached copy or backdates its fetch time. This lets one
 * test count how often the config is fetched.
 */
package `in`.galvivex.earn

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.espresso.Espresso.pressBack
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.URL

class CampaignTest : AppTest() {
    /**
     * compose.onNode needs exactly one match, so the terms box must be the only toggleable node;
     * it is scrolled into view first because it can sit below the fold.
     */
    private fun agree() = compose.onNode(isToggleable()).performScrollTo().performClick()

    /** Serves [placements] as the ads config and drops the app's cached copy. */
    private fun ads(placements: String, fetchedAgoMs: Long? = null) {
        // Only platforms.ANDROID_APP.placements changes between calls; the platform stays enabled.
        backend.edit { ads = Json.decodeFromString<JsonObject>("""{"platforms":{"ANDROID_APP":{"enabled":true,"placements":$placements}}}""") }
        // AdMobBannerKt is the JVM class holding the top-level declarations of AdMobBanner.kt, so
        // its private fields are static and are set with a null receiver.
        val banner = Class.forName("in.galvivex.earn.ui.components.AdMobBannerKt")
        // With no age given, the cached config is dropped so the next banner fetches again.
        // Otherwise the cache stays and lastConfigFetchTime is moved back by fetchedAgoMs; for
        // example, 30_000 makes the copy look 30 s old.
        if (fetchedAgoMs == null) banner.getDeclaredField("cachedConfig").apply { isAccessible = true }.set(null, null)
        else banner.getDeclaredField("lastConfigFetchTime").apply { isAccessible = true }.setLong(null, System.currentTimeMillis() - fetchedAgoMs)
    }

    @Test fun signedInShellOpensOnHomeAndItsCategoriesListCampaigns() {
        launch("a1")
        waitFor("Hi, Asha Verma")
        // The reward, the campaign and the four bottom tabs must all be on the home screen at
        // once.
        assertTrue(texts().containsAll(listOf("₹250", "Zenith Demat", "Home", "Leads", "Wallet", "More")))
        // Loans has no campaigns in the seed and shows its placeholder.
        click("Loans")
        waitFor("Coming soon")
        pressBack()
        click("Demat Account")
        waitFor("Zenith Securities")
        click("Zenith Demat")
        waitFor("YOUR EARNING")
    }

    @Test fun trackingLinksForOneselfAndATeamMember() {
        launch("a1")
        waitFor("Hi, Asha Verma")
        click("Zenith Demat")
        click("Generate link")
        waitFor("/r/em100001-k1")
        // A visit to the issued link shows as its click once the detail is opened again.
        URL(backend.state.links.values.single()).readBytes()
        pressBack()
        click("Zenith Demat")
        waitFor("1 clicks")
        // The count is laid out just before its label, so the text one place before "Total Clicks"
        // is the value.
        assertEquals("1", texts().let { it[it.indexOf("Total Clicks") - 1] })
        // Picking the team member in the selector makes the next link carry the member's code
        // instead of the agent's.
        click("Myself (agent link)")
        click("Kiran Das (EM100001-01)")
        click("Generate link")
        waitFor("/r/em100001-01-k1")
        // One link per owner: the agent's and the member's.
        assertEquals(2, backend.state.links.size)
    }

    @Test fun applyNeedsTheTermsTickedAndAppliesAgainAfterARejection() {
        launch("a1")
        waitFor("Hi, Asha Verma")
        click("Bank Account")
        click("Harbor Savings")
        waitFor("Apply for this campaign")
        // Apply stays disabled until the terms are ticked.
        compose.onNode(hasText("Apply") and hasClickAction()).performScrollTo().assertIsNotEnabled()
        agree()
        click("Apply")
        waitFor("Your application is under review")
        assertEquals("PENDING", backend.state.applications.first { it.campaignId == "k3" }.status)
        pressBack()
        // Two backs leave the detail and then the category list, back to home.
        pressBack()
        click("Nova Rewards Card")
        // The seed has a rejected application for this card, so its detail shows the reason and an
        // "Apply again" control that also needs the terms ticked.
        waitFor("Reason: Your profile does not match")
        agree()
        click("Apply again")
        waitFor("Your application is under review")
        assertEquals("PENDING", backend.state.applications.first { it.campaignId == "k2" }.status)
    }

    @Test fun aPublisherGetsItsLinkFromThePlan() {
        launch("a2")
        click("Credit Card")
        click("Nova Rewards Card")
        waitFor("START PROMOTING")
        agree()
        click("Get My Link")
        waitFor("YOUR LINK")
        waitFor("/r/pb100002-k2")
    }

    /**
     * Fetch count runs 1, 2, 2, 3: the first visit fetches, a cleared cache forces the second, a
     * visit within 30 s reuses the cache, and a copy backdated by 30 s is fetched again.
     */
    @Test fun theAdBannerFollowsItsConfigAndCachesIt() {
        ads("""{"campaigns":false}""")
        launch("a1")
        click("Zenith Demat")
        waitFor("YOUR EARNING")
        // The config fetch finishes after the detail is on screen, so the count is polled.
        until { backend.state.adsConfigFetches == 1 }
        assertTrue(compose.onAllNodesWithText("ADVERTISEMENT").fetchSemanticsNodes().isEmpty())
        pressBack()
        ads("""{"campaigns":true}""")
        click("Zenith Demat")
        waitFor("ADVERTISEMENT")
        pressBack()
        click("Zenith Demat")
        waitFor("ADVERTISEMENT")
        // Within 30 s the banner reads its cached config; after it, the config is fetched again.
        assertEquals(2, backend.state.adsConfigFetches)
        // The cached copy still says true, so the banner can only disappear if this backdated copy
        // counts as stale and is fetched again.
        ads("""{"campaigns":false}""", fetchedAgoMs = 30_000)
        pressBack()
        click("Zenith Demat")
        waitFor("YOUR EARNING")
        until { backend.state.adsConfigFetches == 3 }
        // The banner goes away only after the refetched config arrives, which is after the page is
        // drawn.
        until { compose.onAllNodesWithText("ADVERTISEMENT").fetchSemanticsNodes().isEmpty() }
    }
}
