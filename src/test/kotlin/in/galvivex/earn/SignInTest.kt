/*
 * Tests signing in with a phone code and with a password, and signing up through the code flow. It
 * also covers the resend cooldown, forced and emailed password changes, and the expiry of a
 * session. The UI tests start signed out and read the code the test backend last sent with
 * lastCode. They then wait for the home greeting or check the stored account. The last test calls
 * the digit cleaner directly.
 */
package `in`.galvivex.earn

import android.content.Intent
import android.net.Uri
import `in`.galvivex.earn.ui.screens.cleanDigits
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SignInTest : AppTest() {
    private fun openLogin() {
        launch()
        click("Login to existing account")
    }

    @Test fun otpLoginOfAKnownAgent() {
        openLogin()
        // The phone number is typed with a space, while the code is looked up under the ten digits
        // alone, so the space must not reach the backend.
        fill(0, "98765 43210")
        click("Send OTP")
        // The code is typed once the app has the answer to Send OTP, as it would be from the SMS:
        // the code screen opens before it, and a code typed then is not sent.
        waitFor("OTP sent to")
        fill(0, lastCode("9876543210"))
        waitFor("Hi, Asha Verma")
    }

    @Test fun otpLoginOfAPublisher() {
        openLogin()
        fill(0, "99887 76655")
        click("Send OTP")
        waitFor("OTP sent to")
        fill(0, lastCode("9988776655"))
        waitFor("Hi, Meena Iyer")
    }

    @Test fun otpSignUpAsksForANameAndRefusesAWrongCode() {
        openLogin()
        fill(0, "9000000099")
        click("Send OTP")
        waitFor("OTP sent to")
        // A wrong code shows an error and leaves the code screen open for the right one.
        fill(0, "000000")
        waitFor("Incorrect verification code")
        fill(0, lastCode("9000000099"))
        waitFor("Complete Profile")
        fill(0, "Sunil Rao")
        // The referral code is typed in lowercase and must be stored uppercase as referredBy.
        fill(1, "em100001")
        click("Complete & Open Account")
        waitFor("Hi, Sunil Rao")
        assertEquals("EM100001", backend.state.accounts.first { it.name == "Sunil Rao" }.referredBy)
    }

    @Test fun resendWaitsForTheCooldown() {
        openLogin()
        fill(0, "9876543210")
        click("Send OTP")
        waitFor("Resend in 00:")
        // The countdown runs out on the screen's clock; the server still counts its own 30 s.
        compose.mainClock.advanceTimeBy(61_000)
        // The screen now allows a resend, but the server's own window has not passed yet, so it
        // answers Please wait.
        click("Resend SMS OTP")
        waitFor("Please wait")
        // Moves every challenge's send time 31 s back, past the server's 30 s, so the email send
        // is accepted.
        backend.edit { challenges.values.forEach { it.sentAt -= 31_000 } }
        compose.mainClock.advanceTimeBy(61_000)
        click("Send to Email")
        // The email address is shown masked after its first two letters.
        waitFor("OTP sent to as***@example.com")
        assertEquals("email", backend.outbox.last().channel)
    }

    @Test fun passwordLoginWithAgentId() {
        openLogin()
        click("Login with Email ID & Password")
        // An agent ID is accepted in the field used for the email.
        fill(0, "EM100001")
        fill(1, "wrong-pass")
        click("Login with Password")
        waitFor("Incorrect login details")
        fill(1, "asha-pass-1")
        click("Login with Password")
        waitFor("Hi, Asha Verma")
    }

    @Test fun temporaryPasswordMustBeChanged() {
        openLogin()
        click("Login with Email ID & Password")
        fill(0, "ravi@example.com")
        fill(1, "ravi-temp-3")
        click("Login with Password")
        // A temporary password leads to the change screen before home, and the new password
        // replaces it on the backend.
        waitFor("Set new password")
        fill(0, "ravi-new-pass")
        fill(1, "ravi-new-pass")
        click("Save password")
        waitFor("Hi, Ravi Kumar")
        assertEquals("ravi-new-pass", backend.state.account("a3")!!.password)
    }

    @Test fun forgotPasswordThenSetItFromTheEmailedLink() {
        openLogin()
        click("Login with Email ID & Password")
        click("Forgot Password?")
        fill(0, "asha@example.com")
        click("Send reset link")
        waitFor("If an account uses asha@example.com")
        // The reset link is the text after ": " in the last email sent.
        val link = backend.outbox.last().text.substringAfter(": ")
        // Closed so that the link starts a new activity.
        scenario.close()
        launch(intent = Intent(Intent.ACTION_VIEW, Uri.parse(link), context, MainActivity::class.java))
        waitFor("Reset password")
        fill(0, "asha-pass-9")
        fill(1, "asha-pass-9")
        click("Save password")
        waitFor("Hi, Asha Verma")
        assertEquals("asha-pass-9", backend.state.account("a1")!!.password)
    }

    @Test fun anExpiredSessionReturnsToSignIn() {
        launch("a1")
        waitFor("Hi, Asha Verma")
        // Clearing the backend's tokens voids the saved session, so the next request sends the app
        // back to sign-in.
        backend.edit { tokens.clear() }
        click("Credit Card")
        waitFor("Login to existing account")
    }

    @Test fun cleanDigitsKeepsDigitsUpToTheLimit() {
        // Non-digits are dropped and the result is cut at the limit. In the second case the 91
        // prefix stays as the first two digits, so the last two digits of the number are lost.
        assertEquals("9876543210", cleanDigits("98765-43210 ", 10))
        assertEquals("9198765432", cleanDigits("+91 98765 43210", 10))
        assertEquals("123456", cleanDigits("12 34 56 78", 6))
        // Input with no digits gives an empty string.
        assertTrue(cleanDigits("abc", 6).isEmpty())
    }
}
