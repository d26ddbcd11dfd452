/*
 * Starts the app with no account and checks the welcome screen's buttons. It then opens each
 * button's screen, recognised by one text on it, and pressBack returns to welcome before the next
 * button is tried.
 */
package `in`.galvivex.earn

import androidx.test.espresso.Espresso.pressBack
import org.junit.Assert.assertTrue
import org.junit.Test

class WelcomeTest : AppTest() {
    @Test fun signedOutStartOpensOnWelcome() {
        launch()
        waitFor("Login to existing account")
        val texts = texts()
        // texts.toString() is the failure message, so a failed check prints every text that was on
        // screen.
        assertTrue(texts.toString(), texts.containsAll(listOf("Skip", "Refer & Earn", "Next", "Terms & Conditions", "Privacy Policy")))
    }

    @Test fun welcomeButtonsLeadToTheirScreens() {
        launch()
        click("Login to existing account")
        waitFor("Instant Login")
        pressBack()
        click("Terms & Conditions")
        waitFor("Payouts")
        pressBack()
        click("Privacy Policy")
        waitFor("What we collect")
        pressBack()
        click("Skip")
        waitFor("Mobile Number (10 Digits)")
    }
}
