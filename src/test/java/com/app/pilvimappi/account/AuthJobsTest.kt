/*
 * Drives the sign-in screens the way a user would: splash routing, email sign-up, the privacy
 * link, PIN login, forgotten-PIN recovery and the Facebook button. Each step is checked in three
 * places. On screen the test looks at button enabled and loading states, toasts, inline errors and
 * the next started activity. It also reads the stored session in AuthRepo and UserRepo. Finally it
 * logs in again with authenticate, so the backend confirms the result. Robolectric does not launch
 * started activities, so the tests take the started intent with next and open that screen
 * themselves.
 */
package com.app.pilvimappi.account

import android.app.Activity
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import com.app.pilvimappi.MainActivity
import com.app.pilvimappi.R
import com.app.pilvimappi.data.api.responses.RegisterResponse
import com.app.pilvimappi.repo.AuthRepo
import com.app.pilvimappi.repo.UserRepo
import com.app.pilvimappi.ui.auth.AuthActivity
import com.app.pilvimappi.ui.dialogs.PinChangeDialog
import com.app.pilvimappi.ui.splash.SplashActivity
import com.app.pilvimappi.ui.web.WebActivity
import com.facebook.AccessToken
import com.facebook.FacebookActivity
import com.facebook.FacebookSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.PrintStream

class AuthJobsTest : AccountTest() {

    /**
     * Opens AuthActivity and taps the button that brings up the chosen form.
     */
    private fun form(button: Int) = open(AuthActivity::class.java).also { it.root.tap(button) }

    private fun loggedIn(auth: Activity, email: String) {
        // A successful login finishes the auth screen, starts MainActivity and stores the user.
        waitFor { auth.isFinishing }
        next(MainActivity::class.java)
        assertEquals(email, UserRepo().retrieveUser()!!.email)
    }

    @Test
    fun splashOpensAuthWithoutTokenAndMainWithOne() {
        // First round: nothing is stored and the splash routes to AuthActivity. Second round: the
        // token "t" is stored and the splash routes to MainActivity, so any stored token counts
        // here, valid or not.
        for ((token, screen) in listOf(null to AuthActivity::class.java, "t" to MainActivity::class.java)) {
            token?.let { AuthRepo().saveToken(it) }
            val splash = open(SplashActivity::class.java)
            // The splash does not finish at once; it decides only after the wait.
            assertFalse(splash.isFinishing)
            waitFor { splash.isFinishing }
            next(screen)
        }
    }

    @Test
    fun signUpWithEmail() {
        val email = email()
        val auth = form(R.id.auth_sign_up_button)
        val v = auth.root
        v.type(R.id.sign_up_name, "Ann Lee")
        v.type(R.id.sign_up_email, email)
        v.type(R.id.sign_up_pin, "1234")
        // All three fields are valid, yet the button stays disabled until the privacy box is
        // ticked.
        assertFalse(v.enabled(R.id.sign_up_button))
        v.tap(R.id.sign_up_privacy)
        assertTrue(v.enabled(R.id.sign_up_button))
        // Each field in turn is made invalid and then restored: a blank name, an email without a
        // dotted domain, and the PIN "0000".
        for ((field, bad, good) in listOf(Triple(R.id.sign_up_name, " ", "Ann Lee"),
                Triple(R.id.sign_up_email, "ann@mail", email), Triple(R.id.sign_up_pin, "0000", "1234"))) {
            v.type(field, bad)
            assertFalse(v.enabled(R.id.sign_up_button))
            v.type(field, good)
        }
        v.tap(R.id.sign_up_button)
        // Right after the tap, the button shows its progress in place of its text.
        assertTrue(v.loading(R.id.sign_up_button))
        loggedIn(auth, email)
        assertEquals("Ann Lee", UserRepo().retrieveUser()!!.name)
        val session = authenticate(email, "1234") as RegisterResponse
        // The stored token matches the token a fresh login returns, and a normal sign-up leaves
        // the safe flag true.
        assertEquals(session.token, AuthRepo().retrieveToken())
        assertTrue(AuthRepo().retrieveSafe())

        val again = form(R.id.auth_sign_up_button).root
        again.type(R.id.sign_up_name, "Other")
        again.type(R.id.sign_up_email, email)
        again.type(R.id.sign_up_pin, "5678")
        again.tap(R.id.sign_up_privacy)
        again.tap(R.id.sign_up_button)
        // A second sign-up with the same email ends in a toast. The button stops loading, and the
        // close button stays visible.
        waitFor { toast() == "This email is already taken" }
        assertFalse(again.loading(R.id.sign_up_button))
        assertTrue(again.findViewById<View>(R.id.sign_up_close).visibility == View.VISIBLE)
    }

    @Test
    fun privacyLinkOpensWebScreen() {
        val box = form(R.id.auth_sign_up_button).findViewById<CheckBox>(R.id.sign_up_privacy)
        val text = box.text as Spanned
        // The checkbox text has exactly one clickable span, and it covers the words "Privacy
        // Policy".
        val link = text.getSpans(0, text.length, ClickableSpan::class.java).single()
        assertEquals("Privacy Policy", text.substring(text.getSpanStart(link), text.getSpanEnd(link)))
        link.onClick(box)
        val web = open(WebActivity::class.java, next(WebActivity::class.java))
        assertEquals(str(R.string.privacy_policy_title), web.root.text(R.id.toolbar_title))
        // The web view loads the backend base URL followed by the path "v2/api/privacy".
        assertEquals(backend.url() + "v2/api/privacy",
                shadowOf(web.findViewById<android.webkit.WebView>(R.id.web_web_view)).lastLoadedUrl)
    }

    @Test
    fun logInWithEmailAndPin() {
        val email = email()
        register(email)
        val auth = form(R.id.auth_login_button)
        val v = auth.root
        v.type(R.id.login_email, email)
        v.type(R.id.login_pin, "12")
        // "12" is too short for a PIN, so login stays disabled.
        assertFalse(v.enabled(R.id.login_button))
        v.type(R.id.login_pin, "9999")
        // A wrong but well-formed PIN enables the button, because the form checks only the format.
        assertTrue(v.enabled(R.id.login_button))
        v.type(R.id.login_email, "ann")
        assertFalse(v.enabled(R.id.login_button))
        v.type(R.id.login_email, email)
        v.tap(R.id.login_button)
        // A wrong PIN is reported in the inline error label, not in a toast.
        waitFor { v.findViewById<View>(R.id.login_error).visibility == View.VISIBLE }
        assertEquals("Wrong email or PIN", v.text(R.id.login_error))
        v.type(R.id.login_pin, "1234")
        v.tap(R.id.login_button)
        loggedIn(auth, email)
        assertEquals((authenticate(email, "1234") as RegisterResponse).token, AuthRepo().retrieveToken())
    }

    @Test
    fun forgotPinLogsInWithTemporaryPinThenDemandsNewOne() {
        val email = email()
        register(email)
        val auth = form(R.id.auth_login_button)
        val v = auth.root
        v.type(R.id.login_email, "ann@")
        v.tap(R.id.login_forgot_pin_button)
        // An invalid address gets a toast as soon as the recovery button is tapped.
        assertEquals(str(R.string.login_invalid_email), toast())
        v.type(R.id.login_email, email)
        // The backend prints the temporary PIN to standard output, so the output is captured with
        // autoflush. The finally block restores it even when the wait fails.
        val out = System.out
        val printed = ByteArrayOutputStream()
        System.setOut(PrintStream(printed, true))
        try {
            v.tap(R.id.login_forgot_pin_button)
            waitFor { toast() == str(R.string.login_recovery_email_sent) }
        } finally {
            System.setOut(out)
        }
        // The digits after "PIN for <email>: " are typed in as the PIN.
        v.type(R.id.login_pin, Regex("PIN for $email: (\\d+)").find(printed.toString())!!.groupValues[1])
        v.tap(R.id.login_button)
        loggedIn(auth, email)
        // Logging in with a temporary PIN stores the safe flag as false.
        assertFalse(AuthRepo().retrieveSafe())

        val main = open(MainActivity::class.java)
        val dialog = main.supportFragmentManager.findFragmentByTag("PinChangeDialog") as PinChangeDialog
        // After such a login, MainActivity shows a PIN change dialog that cannot be cancelled.
        assertFalse(dialog.isCancelable)
        val d = dialog.requireView()
        d.type(R.id.pin_change_new_pin, "0000")
        assertFalse(d.enabled(R.id.pin_change_update))
        d.type(R.id.pin_change_new_pin, "5678")
        d.tap(R.id.pin_change_update)
        waitFor { !dialog.isAdded }
        assertEquals(str(R.string.pin_change_success), toast())
        assertTrue(AuthRepo().retrieveSafe())
        // After the change, the flag is true both on the device and in the backend's login answer.
        assertTrue((authenticate(email, "5678") as RegisterResponse).safe)
    }

    @Test
    fun facebookLogin() {
        // No current token, so the button starts the login screen of the Facebook SDK.
        AccessToken.setCurrentAccessToken(null)
        val auth = open(AuthActivity::class.java)
        val v = auth.root
        v.tap(R.id.auth_facebook_button)
        assertTrue(v.loading(R.id.auth_facebook_button))
        // A cancelled result ends the loading state.
        shadowOf(auth).receiveResult(next(FacebookActivity::class.java), Activity.RESULT_CANCELED, null)
        idle()
        assertFalse(v.loading(R.id.auth_facebook_button))
        v.tap(R.id.auth_facebook_button)
        shadowOf(auth).receiveResult(next(FacebookActivity::class.java), Activity.RESULT_OK, null)
        idle()
        // RESULT_OK with no data gives no user, so the error toast appears.
        assertEquals(str(R.string.auth_facebook_user_error), toast())
        // The toast is cleared so that the later wait can match only a new one.
        ShadowToast.reset()

        // A valid token asks for the profile at once; the JDK refuses the SDK's GET before any network: a failed request.
        AccessToken.setCurrentAccessToken(AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb-user",
                null, null, null, null, null, null, null))
        open(AuthActivity::class.java).root.tap(R.id.auth_facebook_button)
        waitFor { toast() == str(R.string.auth_facebook_user_error) }
        // After the failed profile request, no screen is started.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
