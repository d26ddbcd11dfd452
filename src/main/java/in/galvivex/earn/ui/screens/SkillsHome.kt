/*
 * Draws the home page in digital-skills mode from one rememberLoad call under the key "skills". A
 * when picks one of four states in order: a spinner while nothing has loaded, an error with retry
 * when loading ended without data, a coming-soon placeholder when the data says so, and otherwise
 * the full page. The full page shows the plan card, the course earnings, an optional live class,
 * two shortcut buttons and the course list. Once data exists it stays on screen during later
 * reloads, because the loading check applies only while data is null.
 */
package `in`.galvivex.earn.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import `in`.galvivex.earn.data.apiCall
import `in`.galvivex.earn.data.formatInr
import `in`.galvivex.earn.ui.ComingSoonState
import `in`.galvivex.earn.ui.EarnCard
import `in`.galvivex.earn.ui.AppCtx
import `in`.galvivex.earn.ui.ErrorState
import `in`.galvivex.earn.ui.Loading
import `in`.galvivex.earn.ui.SoftButton
import `in`.galvivex.earn.ui.rememberLoad
import `in`.galvivex.earn.ui.theme.Brand
import `in`.galvivex.earn.ui.theme.Slate500
import `in`.galvivex.earn.ui.theme.Slate900

/** Home in digital-skills mode: the plan, course earnings, the live class and the courses. */
@Composable
fun SkillsHome(ctx: AppCtx) {
    val skills = rememberLoad(ctx.onExpired, key = "skills") { apiCall { fetchSkills(ctx) } }
    // Copied into a local val, so the null checks in the when smart-cast it for the later
    // branches.
    val data = skills.data
    when {
        data == null && skills.loading -> Loading()
        // When the loader gives no error text, the generic "Could not load." is shown, and the
        // retry calls skills.reload.
        data == null -> ErrorState(skills.error ?: "Could not load.", skills::reload)
        data.comingSoon -> ComingSoonState("Digital Skills")
        else -> Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
            EarnCard(Modifier.fillMaxWidth().clickable { ctx.open("skill_plans") }) {
                // A planStatusLabel from the server wins. Without one, the title reads "Full
                // access" or "Skill plan" depending on hasFullAccess.
                Text(data.planStatusLabel ?: if (data.hasFullAccess) "Full access" else "Skill plan", color = Slate900, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                // The price line is shown only without full access, for example "₹499 (was ₹999)"
                // for priceRupees 499 and originalPriceRupees 999.
                if (!data.hasFullAccess) Text("₹${data.priceRupees} (was ₹${data.originalPriceRupees})", color = Brand, fontSize = 15.sp)
                Text("Earn ${data.directPercent}% (₹${data.directRupees}) on every course you refer.", color = Slate500, fontSize = 13.sp)
            }
            EarnCard(Modifier.fillMaxWidth()) {
                Text("COURSE EARNINGS", color = Slate500, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                Row(Modifier.padding(top = 6.dp)) {
                    // Three equal-weight columns: Earned, Available and Paid. Each amount is held
                    // in paise and formatted by formatInr.
                    listOf("Earned" to data.earnedPaise, "Available" to data.availablePaise, "Paid" to data.paidPaise).forEach { (label, paise) ->
                        Column(Modifier.weight(1f)) {
                            Text(formatInr(paise), color = Brand, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                            Text(label, color = Slate500, fontSize = 12.sp)
                        }
                    }
                }
            }
            // The live card appears only when data.live is non-null, and tapping it opens the
            // live_classes route.
            data.live?.let { live ->
                EarnCard(Modifier.fillMaxWidth().clickable { ctx.open("live_classes") }) {
                    Text("LIVE NOW", color = Brand, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    Text(live.title, color = Slate900, fontSize = 15.sp)
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                SoftButton("Leaderboard", { ctx.open("leaderboard") }, Modifier.weight(1f), 40.dp)
                SoftButton("Share & Earn", { ctx.open("affiliate") }, Modifier.weight(1f), 40.dp)
            }
            (data.featured + data.courses).distinctBy { it.slug }.forEach { course ->
                EarnCard(Modifier.fillMaxWidth().clickable { ctx.openWeb("/courses/${course.slug}", course.title) }) {
                    // Cards come from featured followed by courses, with duplicates removed by
                    // slug. distinctBy keeps the first occurrence, so a course in both lists shows
                    // once, from its featured entry. Tapping a card opens /courses/<slug> in the
                    // web view under the course title.
                    Text(course.title, color = Slate900, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    // The if/else is the right operand of +, and the elvis sits inside the else
                    // branch. An unlocked course ends in "Unlocked"; a locked one with priceRupees
                    // 499 ends in "₹499"; a locked one with a null price ends in "Locked".
                    Text(
                        "${course.category} · ${course.videos} videos · " + if (course.isUnlocked) "Unlocked" else course.priceRupees?.let { "₹$it" } ?: "Locked",
                        color = Slate500, fontSize = 12.sp,
                    )
                }
            }
        }
    }
}
